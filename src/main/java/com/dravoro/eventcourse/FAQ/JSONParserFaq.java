/*
 * SAX handler that turns the FAQ feed into a DCFaqDTO held in a static field, which the caller
 * reads through getXMLData once parsing returns. A Document element starts a new DTO; each closing
 * question element appends its text, and the text seen inside a reponse element is gathered chunk
 * by chunk, HTML-encoded and joined with line breaks until the enclosing groupe element closes,
 * when it is appended as one response.
 */
package com.dravoro.eventcourse.FAQ;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JSONParserFaq extends DefaultHandler {

	/**
	 * Shared by every handler instance; it keeps the result of the last parse that reached a
	 * Document element.
	 */
	public static DCFaqDTO data = null;

	String elementValue = null;
	String elementR = null;
	String elementSave = null;
	String elementHref = null;
	Boolean elementOn = false;
	Boolean elementReponse = false;

	/**
	 * @return the XML data
	 */
	public static DCFaqDTO getXMLData() {
		return data;
	}
	/**
	 * @param xmlData the XML data to set
	 */

	public static void setXMLData(DCFaqDTO xmlData) {
		JSONParserFaq.data = xmlData;
	}

	// Le parseur permettant de récupérer les informations du flux XML de la FAQ
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		elementOn = true;
		elementValue = null;
		if (localName.equals("Document")) {
			data = new DCFaqDTO();
		} else if (localName.equals("reponse")) {
			elementReponse = true;
		} else if (localName.equalsIgnoreCase("a")) {			
			elementHref = attributes.getValue("href");
		}            

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {

		elementOn = false;

		if (localName.equalsIgnoreCase("question")) {

			data.setQuestion(elementValue);

		} else if (localName.equalsIgnoreCase("groupe") && elementReponse == true) {


			data.setReponse(elementSave);

			elementReponse = false;
			elementSave = null;
		} 

	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {

		// the text of the element may come in several pieces, e.g. around an entity
		if (elementOn) {
			elementValue = (elementValue == null ? "" : elementValue) + new String(ch, start, length);
		}
		if(elementReponse == true){
			elementR = TextUtils.htmlEncode(new String(ch, start, length));

			// the link text is turned back into a link to the last href read
			if (elementR.equals("Cliquez ici")){
				elementR = "<a href=\""+TextUtils.htmlEncode(String.valueOf(elementHref))+"\">"+elementR+"</a>";
			} 
			// The first chunk starts the response; later ones follow a line break, e.g. chunks "A"
			// and "B" give "A<br/>B".
			if (elementSave == null){
				elementSave = elementR;
			} else {
				elementSave = elementSave +"<br/>"+ elementR;
			}
		}
	}

}
