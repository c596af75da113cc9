/*
 * Holds one event configuration as plain bean properties: many string fields, mostly URLs, plus
 * four lists of nested DTOs. Every field starts as null, and each setter replaces the stored value
 * with no validation or copying. Each getter returns exactly what was last set, so list properties
 * are shared by reference between the setter's caller and the getter's caller.
 */
package com.dravoro.eventcourse.matrice;

import java.util.ArrayList;

public class DCMatriceDTO {

	/**
	 * Field spelled revison, and its accessors match it. Renaming the field alone would leave
	 * getRevison and setRevison unchanged.
	 */
	private String revison;
	/**
	 * Kept as a raw string; nothing here parses or checks it as a date.
	 */
	private String dateEvent;
	private String backgroundURL;
	private String background500URL;
	private String logoURL;
	private String newsURL;
	private String detailNews;
	private String historiqueURL;
	private String partenaireURL;
	private String FAQURL;
	private String listeCourreurURL;
	private String rechercheCoureurURL;
	private String rechercheCourseURL;
	private String rechercheResultatDossard;
	private String rechercheResultatNom;
	private String rechercheDetailURL;
	private String facebookURL;
	private String twitterURL;
	private String resultatURL;
	private String inscriptionURL;
	private String chalengeURL;
	private String photoURL;
	private String photoCollectionURL;
	private String infoAccueilURL;
	private String villageURL;
	private String videoURL;

	/**
	 * These six size-named strings are stored and returned unchanged. Their setters assign without
	 * "this" because each parameter differs from its field only in the case of the first letter.
	 */
	private String Dim320x480;
	private String Dim640x960;
	private String Dim640x1136;
	private String Dim750x1334;
	private String Dim1242x2208;
	private String Dim2208x1242;
	
	
	/**
	 * None of these lists is created here, unlike in DCPlacemarkDTO. Callers must handle null
	 * until the matching setter has run.
	 */
	private ArrayList<DCInfoGeneDTO> infoGeneDTOs;
	private ArrayList<DCParcoursDTO> parcoursDTOs;
	private ArrayList<DCSlideDTO> slideDTOs;
	private ArrayList<DCRubriqueDTO> rubriqueDTOs;
	
	/**
	 * Returns null when setRevison was never called; this holds for every getter in the class.
	 */
	public String getRevison() {
		return revison;
	}

	public void setRevison(String revison) {
		this.revison = revison;
	}
	
	public String getDateEvent() {
		return dateEvent;
	}

	public void setDateEvent(String dateEvent) {
		this.dateEvent = dateEvent;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getBackgroundURL() {
		return backgroundURL;
	}

	public void setBackgroundURL(String backgroundURL) {
		this.backgroundURL = backgroundURL;
	}

	public String getBackground500URL() {
		return background500URL;
	}

	public void setBackground500URL(String background500URL) {
		this.background500URL = background500URL;
	}

	public String getNewsURL() {
		return newsURL;
	}

	public void setNewsURL(String newsURL) {
		this.newsURL = newsURL;
	}
	public String getDetailNews() {
		return detailNews;
	}
	public void setDetailNews(String detailNews) {
		this.detailNews = detailNews;
	}
	public String getFacebookURL() {
		return facebookURL;
	}
	public void setFacebookURL(String facebookURL) {
		this.facebookURL = facebookURL;
	}
	public String getTwitterURL() {
		return twitterURL;
	}
	public void setTwitterURL(String twitterURL) {
		this.twitterURL = twitterURL;
	}
	public String getHistoriqueURL() {
		return historiqueURL;
	}

	public void setHistoriqueURL(String historiqueURL) {
		this.historiqueURL = historiqueURL;
	}

	public String getPartenaireURL() {
		return partenaireURL;
	}

	public void setPartenaireURL(String partenaireURL) {
		this.partenaireURL = partenaireURL;
	}

	public String getFAQURL() {
		return FAQURL;
	}

	/**
	 * The parameter fAQURL differs from the field FAQURL only in case, so the plain assignment
	 * writes the field and not the parameter.
	 */
	public void setFAQURL(String fAQURL) {
		FAQURL = fAQURL;
	}

	public String getListeCourreurURL() {
		return listeCourreurURL;
	}

	public void setListeCourreurURL(String listeCourreurURL) {
		this.listeCourreurURL = listeCourreurURL;
	}

	public String getRechercheCoureurURL() {
		return rechercheCoureurURL;
	}

	public void setRechercheCoureurURL(String rechercheCoureurURL) {
		this.rechercheCoureurURL = rechercheCoureurURL;
	}

	public String getResultatURL() {
		return resultatURL;
	}

	public void setResultatURL(String resultatURL) {
		this.resultatURL = resultatURL;
	}

	public String getRechercheCourseURL() {
		return rechercheCourseURL;
	}

	public void setRechercheCourseURL(String rechercheCourseURL) {
		this.rechercheCourseURL = rechercheCourseURL;
	}

	public String getRechercheDetailURL() {
		return rechercheDetailURL;
	}

	public void setRechercheDetailURL(String rechercheDetailURL) {
		this.rechercheDetailURL = rechercheDetailURL;
	}

	public String getRechercheResultatDossard() {
		return rechercheResultatDossard;
	}

	public void setRechercheResultatDossard(String rechercheResultatDossard) {
		this.rechercheResultatDossard = rechercheResultatDossard;
	}

	public String getRechercheResultatNom() {
		return rechercheResultatNom;
	}

	public void setRechercheResultatNom(String rechercheResultatNom) {
		this.rechercheResultatNom = rechercheResultatNom;
	}
	
	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
	
	public String getPhotoCollectionURL() {
		return photoCollectionURL;
	}

	public void setPhotoCollectionURL(String photoCollectionURL) {
		this.photoCollectionURL = photoCollectionURL;
	}

	public String getInscriptionURL() {
		return inscriptionURL;
	}

	public void setInscriptionURL(String inscriptionURL) {
		this.inscriptionURL = inscriptionURL;
	}


	public String getChalengeURL() {
		return chalengeURL;
	}

	public void setChalengeURL(String chalengeURL) {
		this.chalengeURL = chalengeURL;
	}

	public String getInfoAccueilURL() {
		return infoAccueilURL;
	}

	public void setInfoAccueilURL(String infoAccueilURL) {
		this.infoAccueilURL = infoAccueilURL;
	}
	
	public String getVillageURL() {
		return villageURL;
	}

	public void setVillageURL(String villageURL) {
		this.villageURL = villageURL;
	}

	/**
	 * The matching setter is declared further down, after the size accessors. Both use the same
	 * videoURL field.
	 */
	public String getVideoURL() {
		return videoURL;
	}

	
	public String getDim320x480() {
		return Dim320x480;
	}
	public void setDim320x480(String dim320x480) {
		Dim320x480 = dim320x480;
	}
	public String getDim640x960() {
		return Dim640x960;
	}
	public void setDim640x960(String dim640x960) {
		Dim640x960 = dim640x960;
	}
	public String getDim640x1136() {
		return Dim640x1136;
	}
	public void setDim640x1136(String dim640x1136) {
		Dim640x1136 = dim640x1136;
	}
	public String getDim750x1334() {
		return Dim750x1334;
	}
	public void setDim750x1334(String dim750x1334) {
		Dim750x1334 = dim750x1334;
	}
	public String getDim1242x2208() {
		return Dim1242x2208;
	}
	public void setDim1242x2208(String dim1242x2208) {
		Dim1242x2208 = dim1242x2208;
	}
	public String getDim2208x1242() {
		return Dim2208x1242;
	}
	public void setDim2208x1242(String dim2208x1242) {
		Dim2208x1242 = dim2208x1242;
	}

	/**
	 * Pairs with getVideoURL above; it overwrites any earlier value, and null is accepted.
	 */
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	
	public ArrayList<DCInfoGeneDTO> getInfoGeneDTOs() {
		return infoGeneDTOs;
	}

	/**
	 * Stores the caller's list itself, so later additions to that list show through
	 * getInfoGeneDTOs without calling the setter again.
	 */
	public void setInfoGeneDTOs(ArrayList<DCInfoGeneDTO> infoGeneDTOs) {
		this.infoGeneDTOs = infoGeneDTOs;
	}

	/**
	 * Returns the stored list itself, possibly null. Changing it changes the state held by this
	 * object.
	 */
	public ArrayList<DCParcoursDTO> getParcoursDTOs() {
		return parcoursDTOs;
	}

	public void setParcoursDTOs(ArrayList<DCParcoursDTO> parcoursDTOs) {
		this.parcoursDTOs = parcoursDTOs;
	}

	public ArrayList<DCSlideDTO> getSlideDTOs() {
		return slideDTOs;
	}

	public void setSlideDTOs(ArrayList<DCSlideDTO> slideDTOs) {
		this.slideDTOs = slideDTOs;
	}

	public ArrayList<DCRubriqueDTO> getRubriqueDTOs() {
		return rubriqueDTOs;
	}

	/**
	 * Like the other list setters, it replaces the reference. Passing null clears the property,
	 * and getRubriqueDTOs then returns null.
	 */
	public void setRubriqueDTOs(ArrayList<DCRubriqueDTO> rubriqueDTOs) {
		this.rubriqueDTOs = rubriqueDTOs;
	}

}
