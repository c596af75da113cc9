/*
 * SAX handler that fills a static DCPartenaireDTO from the partner feed, read afterwards through
 * getXMLData. A Document element starts a new DTO; each titre sets the current title, each lien
 * appends a link paired with that title, and each img appends an image URL, so the caller can
 * index the three lists together.
 */
package com.dravoro.eventcourse.Partenaire;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JSONParserPartenaire extends DefaultHandler {


	public static DCPartenaireDTO data= null;

	String elementValue = null;
	String title  = null ;

	/**
	 * @return the XML data
	 */
	public static DCPartenaireDTO getXMLData() {
		return data;
	}


	/**
	 * @param xmlData the XML data to set
	 */

	public static void setXMLData(DCPartenaireDTO xmlData) {
		JSONParserPartenaire.data = xmlData;
	}

	// Le parseur permettant de récupérer les informations du flux XML des partenaires
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Cleared at every start tag so the next end tag sees only text read since then.
		elementValue = null;
		if (localName.equals("Document")) {

			data = new DCPartenaireDTO();
		}            

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {

		// each link is stored with the last title read before it
		if (localName.equalsIgnoreCase("titre")) {

			title = elementValue;

		} else if (localName.equalsIgnoreCase("lien")) {

			data.setLien(elementValue);
			data.setTitre(title);

		}  else if (localName.equalsIgnoreCase("img")) {

			data.setImg(elementValue);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {

		// an element's text may come in several pieces
		elementValue = (elementValue == null ? "" : elementValue) + new String(ch, start, length);

	}

}
