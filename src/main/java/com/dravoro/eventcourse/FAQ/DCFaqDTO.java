/*
 * Collects FAQ questions and responses in two parallel lists; each setter appends rather than
 * replaces, so entry i of one list pairs with entry i of the other.
 */
package com.dravoro.eventcourse.FAQ;

import java.util.ArrayList;

public class DCFaqDTO {

	private ArrayList <String>  question = new ArrayList <String>();
	private ArrayList <String>  reponse = new ArrayList <String>();

	public ArrayList <String>  getQuestion (){
		return this.question;
	}

	public void setQuestion (String value){

		this.question.add(value);
	}

	public ArrayList <String>  getReponse (){
		return this.reponse;
	}

	public void setReponse (String value){

		this.reponse.add(value);
	}

}
