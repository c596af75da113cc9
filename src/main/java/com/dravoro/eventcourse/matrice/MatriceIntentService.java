/*
 * onHandleIntent runs lireMatrice and then enregistre on the service's worker thread and
 * broadcasts the outcome once per run. lireMatrice and telecharge are public and static so
 * DCSplashService can reuse them. Storage runs in a fixed order: preferences, then the three
 * object files, then the logo and background downloads. A late failure therefore leaves the
 * earlier writes in place while still reporting false.
 */
package com.dravoro.eventcourse.matrice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the event configuration (the matrice), stores its settings in the preferences and its
 * menu, slides, routes, logo and background in private files, then broadcasts
 * com.dravoro.smnice.matrice.service.receiver with "ok" telling whether it was stored.
 */
public class MatriceIntentService extends IntentService {

	/**
	 * DCInitialView registers for exactly this string.
	 */
	public static final String ACTION_RECEIVER = "com.dravoro.smnice.matrice.service.receiver";
	public static final String EXTRA_OK = "ok";

	public MatriceIntentService() {
		super("MatriceIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any exception, whether from JSON, the network, a file or an unknown rubrique type,
		// leaves ok false. The broadcast is still sent, so a waiting screen can close its dialog.
		boolean ok = false;
		try {
			enregistre(lireMatrice(this));
			ok = true;
		} catch (Exception e) {
			Log.e("MatriceIntentService", "Matrice", e);
		}
		Intent retour = new Intent(ACTION_RECEIVER);
		retour.putExtra(EXTRA_OK, ok);
		sendBroadcast(retour);
	}

	/**
	 * Reads the matrice: a JSON object whose keys are named as the DCMatriceDTO fields.
	 */
	public static DCMatriceDTO lireMatrice(Context context) throws JSONException, IOException {
		// The URL comes from the MATRICEURL string resource. A reply other than 200, or a body
		// that is not a JSON object, throws here.
		JSONObject json = new JSONParser().getJSONFromUrl(context.getString(R.string.MATRICEURL));
		DCMatriceDTO matrice = new DCMatriceDTO();
		// An absent key gives null rather than an empty string. That null is what lets enregistre
		// skip the setting and skip the logo and background downloads.
		matrice.setRevison(json.optString("revison", null));
		matrice.setDateEvent(json.optString("dateEvent", null));
		matrice.setBackgroundURL(json.optString("backgroundURL", null));
		matrice.setBackground500URL(json.optString("background500URL", null));
		matrice.setLogoURL(json.optString("logoURL", null));
		matrice.setNewsURL(json.optString("newsURL", null));
		matrice.setDetailNews(json.optString("detailNews", null));
		matrice.setHistoriqueURL(json.optString("historiqueURL", null));
		matrice.setPartenaireURL(json.optString("partenaireURL", null));
		matrice.setFAQURL(json.optString("FAQURL", null));
		matrice.setListeCourreurURL(json.optString("listeCourreurURL", null));
		matrice.setRechercheCoureurURL(json.optString("rechercheCoureurURL", null));
		matrice.setRechercheCourseURL(json.optString("rechercheCourseURL", null));
		matrice.setRechercheResultatDossard(json.optString("rechercheResultatDossard", null));
		matrice.setRechercheResultatNom(json.optString("rechercheResultatNom", null));
		matrice.setRechercheDetailURL(json.optString("rechercheDetailURL", null));
		matrice.setFacebookURL(json.optString("facebookURL", null));
		matrice.setTwitterURL(json.optString("twitterURL", null));
		matrice.setResultatURL(json.optString("resultatURL", null));
		matrice.setInscriptionURL(json.optString("inscriptionURL", null));
		matrice.setChalengeURL(json.optString("chalengeURL", null));
		matrice.setPhotoURL(json.optString("photoURL", null));
		matrice.setPhotoCollectionURL(json.optString("photoCollectionURL", null));
		matrice.setInfoAccueilURL(json.optString("infoAccueilURL", null));
		matrice.setVillageURL(json.optString("villageURL", null));
		matrice.setVideoURL(json.optString("videoURL", null));
		matrice.setDim320x480(json.optString("Dim320x480", null));
		matrice.setDim640x960(json.optString("Dim640x960", null));
		matrice.setDim640x1136(json.optString("Dim640x1136", null));
		matrice.setDim750x1334(json.optString("Dim750x1334", null));
		matrice.setDim1242x2208(json.optString("Dim1242x2208", null));
		matrice.setDim2208x1242(json.optString("Dim2208x1242", null));
		matrice.setRubriqueDTOs(lireRubriques(json.optJSONArray("rubriqueDTOs")));

		// The home screen needs its slides: a matrice without them is not stored.
		ArrayList<DCSlideDTO> slideDTOs = new ArrayList<DCSlideDTO>();
		JSONArray slides = json.getJSONArray("slideDTOs");
		for (int i = 0; i < slides.length(); i++) {
			JSONObject slide = slides.getJSONObject(i);
			DCSlideDTO slideDTO = new DCSlideDTO();
			slideDTO.setTitre(slide.optString("titre"));
			slideDTO.setSstitre(slide.optString("sstitre"));
			slideDTO.setUrl(slide.optString("url"));
			slideDTOs.add(slideDTO);
		}
		matrice.setSlideDTOs(slideDTOs);

		ArrayList<DCParcoursDTO> parcoursDTOs = new ArrayList<DCParcoursDTO>();
		JSONArray parcours = json.optJSONArray("parcoursDTOs");
		// Routes are optional: a missing array gives an empty list, because the null check in the
		// loop condition stops before any read.
		for (int i = 0; parcours != null && i < parcours.length(); i++) {
			DCParcoursDTO parcoursDTO = new DCParcoursDTO();
			// A missing title or url is read as an empty string here, unlike the null fallbacks
			// above.
			parcoursDTO.setTitre(parcours.getJSONObject(i).optString("titre"));
			parcoursDTO.setUrl(parcours.getJSONObject(i).optString("url"));
			parcoursDTOs.add(parcoursDTO);
		}
		matrice.setParcoursDTOs(parcoursDTOs);
		return matrice;
	}

	/**
	 * Recurses on each entry's own rubriqueDTOs, so the nesting depth in the JSON is the recursion
	 * depth. A null array, from an absent key, gives an empty list.
	 */
	private static ArrayList<DCRubriqueDTO> lireRubriques(JSONArray rubriques) throws JSONException {
		ArrayList<DCRubriqueDTO> rubriqueDTOs = new ArrayList<DCRubriqueDTO>();
		for (int i = 0; rubriques != null && i < rubriques.length(); i++) {
			JSONObject rubrique = rubriques.getJSONObject(i);
			DCRubriqueDTO rubriqueDTO = new DCRubriqueDTO();
			// type is required and must equal a TypeRubrique name exactly. A missing key throws
			// JSONException and an unknown name throws IllegalArgumentException, and either one
			// ends the whole read.
			rubriqueDTO.setType(DCRubriqueDTO.TypeRubrique.valueOf(rubrique.getString("type")));
			rubriqueDTO.setIdModule(rubrique.optString("idModule"));
			rubriqueDTO.setTitre(rubrique.optString("titre"));
			rubriqueDTO.setPicto(rubrique.optString("picto", null));
			// blank is false when the key is absent.
			rubriqueDTO.setBlank(rubrique.optBoolean("blank"));
			rubriqueDTO.setUrlPath(rubrique.optString("urlPath", null));
			// Children are parsed depth-first before the parent is added, so the list keeps the
			// JSON order at every level.
			rubriqueDTO.getRubriqueDTOs().addAll(lireRubriques(rubrique.optJSONArray("rubriqueDTOs")));
			rubriqueDTOs.add(rubriqueDTO);
		}
		return rubriqueDTOs;
	}

	private void enregistre(DCMatriceDTO matrice) throws IOException {
		// The keys are resource ids, which PreferencesUtils stores under their resource names.
		stocke(R.string.STARTDATE, matrice.getDateEvent());
		stocke(R.string.BACKGROUND, matrice.getBackgroundURL());
		stocke(R.string.INFOACCUEIL, matrice.getInfoAccueilURL());
		stocke(R.string.FAQLURL, matrice.getFAQURL());
		stocke(R.string.LISTECOUREUR, matrice.getListeCourreurURL());
		stocke(R.string.RECHERCHECOUREUR, matrice.getRechercheCoureurURL());
		stocke(R.string.INSCRIPTIONURL, matrice.getInscriptionURL());
		stocke(R.string.PHOTOLURL, matrice.getPhotoURL());
		stocke(R.string.PHOTOCOLLECTIONURL, matrice.getPhotoCollectionURL());
		stocke(R.string.RESULTATLURL, matrice.getResultatURL());
		stocke(R.string.RESULTATDETAIL, matrice.getRechercheDetailURL());
		stocke(R.string.SEARCHRESULTATBYDOSSARD, matrice.getRechercheResultatDossard());
		stocke(R.string.SEARCHRESULTATBYNOM, matrice.getRechercheResultatNom());

		// Each file is replaced whole and holds the list as written by Java serialization.
		ecritObjet("DCRubriqueDTO", matrice.getRubriqueDTOs());
		ecritObjet("DCSlideDTO", matrice.getSlideDTOs());
		ecritObjet("DCParcoursDTO", matrice.getParcoursDTOs());
		// A URL missing from the matrice skips the download and leaves any earlier file of that
		// name untouched.
		if (matrice.getLogoURL() != null) {
			telecharge(this, matrice.getLogoURL(), "LOGOACCUEIL");
		}
		if (matrice.getBackgroundURL() != null) {
			telecharge(this, matrice.getBackgroundURL(), "BACKGROUND");
		}
	}

	/**
	 * A setting the matrice leaves out keeps its stored value, else the resource default.
	 */
	private void stocke(int cle, String valeur) {
		if (valeur != null) {
			PreferencesUtils.setString(this, cle, valeur);
		}
	}

	private void ecritObjet(String fichier, Serializable objet) throws IOException {
		// MODE_PRIVATE truncates an existing file, so the old content is gone as soon as this
		// opens.
		ObjectOutputStream sortie = new ObjectOutputStream(openFileOutput(fichier, Context.MODE_PRIVATE));
		try {
			sortie.writeObject(objet);
		} finally {
			sortie.close();
		}
	}

	/**
	 * Copies the file at url into the app's private file of that name.
	 */
	public static void telecharge(Context context, String url, String fichier) throws IOException {
		// Streams in 8 KB chunks without holding the whole file in memory. openFileOutput replaces
		// the old file, so a failure mid-copy leaves only the part already written.
		InputStream entree = new URL(url).openStream();
		FileOutputStream sortie = context.openFileOutput(fichier, Context.MODE_PRIVATE);
		try {
			byte[] tampon = new byte[8192];
			int n;
			while ((n = entree.read(tampon)) != -1) {
				sortie.write(tampon, 0, n);
			}
		} finally {
			entree.close();
			sortie.close();
		}
	}
}
