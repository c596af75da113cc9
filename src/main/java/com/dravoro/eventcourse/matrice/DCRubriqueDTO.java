/*
 * Serializable tree node whose rubriqueDTOs list holds its children. MatriceIntentService writes
 * the whole top-level list to one file, so every node must stay serializable.
 */
package com.dravoro.eventcourse.matrice;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the drawer menu, or of an HTML list: a page (MenuHTML), a module (MenuModule,
 * chosen by its idModule) or a list of further entries (MenuList).
 */
public class DCRubriqueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The constants are matched by valueOf against the JSON's type strings, so renaming one breaks
	 * the parsing of that type.
	 */
	public enum TypeRubrique {
		MenuHTML, MenuModule, MenuList
	}

	private TypeRubrique type;
	private String idModule;
	private String titre;
	private String picto;
	private boolean blank;
	private String urlPath;
	/**
	 * Created empty and never replaced, so callers add children through the getter, and a leaf has
	 * an empty list rather than null.
	 */
	private ArrayList<DCRubriqueDTO> rubriqueDTOs = new ArrayList<DCRubriqueDTO>();

	public TypeRubrique getType() {
		return type;
	}

	public void setType(TypeRubrique type) {
		this.type = type;
	}

	public String getIdModule() {
		return idModule;
	}

	public void setIdModule(String idModule) {
		this.idModule = idModule;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getPicto() {
		return picto;
	}

	public void setPicto(String picto) {
		this.picto = picto;
	}

	/**
	 * A blank page opens in the browser instead of the app.
	 */
	public boolean getBlank() {
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	/**
	 * The entries of a list rubrique.
	 */
	public ArrayList<DCRubriqueDTO> getRubriqueDTOs() {
		return rubriqueDTOs;
	}
}
