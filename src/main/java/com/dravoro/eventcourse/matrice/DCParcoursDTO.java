/*
 * Plain serializable holder with no checks. MatriceIntentService fills both fields from the JSON
 * and writes the list to the file DCParcoursDTO.
 */
package com.dravoro.eventcourse.matrice;

import java.io.Serializable;

/**
 * One route: its title and the address of its KML file.
 */
public class DCParcoursDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String titre;
	private String url;

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
