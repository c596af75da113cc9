/*
 * Plain serializable holder. MatriceIntentService fills each field with the JSON value, or with an
 * empty string when the value is absent, and stores the list in the file DCSlideDTO.
 */
package com.dravoro.eventcourse.matrice;

import java.io.Serializable;

/**
 * One slide of the home screen: title, subtitle and image address.
 */
public class DCSlideDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String titre;
	private String sstitre;
	private String url;

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getSstitre() {
		return sstitre;
	}

	public void setSstitre(String sstitre) {
		this.sstitre = sstitre;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
