/*
 * Collects partner entries as three parallel lists of titles, links and image URLs; the setters
 * append, so one entry is the values at the same index in all three lists.
 */
package com.dravoro.eventcourse.Partenaire;

import java.util.ArrayList;

public class DCPartenaireDTO {

	private ArrayList <String>  titre = new ArrayList <String>();
	private ArrayList <String>  lien = new ArrayList <String>();
	private ArrayList <String>  imageURLString = new ArrayList <String>();

	public ArrayList <String>  getTitre (){
		return this.titre;
	}

	public void setTitre (String value){

		this.titre.add(value);
	}
	public ArrayList <String>  getLien (){
		return this.lien;
	}

	public void setLien (String value){

		this.lien.add(value);
	}
	public ArrayList <String>  getImg (){
		return this.imageURLString;
	}

	public void setImg (String value){

		this.imageURLString.add(value);
	}
}
