package com.dravoro.eventcourse.map;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects longitude/latitude pairs from the text of coordinates elements into the static data
 * field.
 */
public class JSONParserKML extends DefaultHandler {

	public static DCPlacemarkDTO data = null;
	String elementValue = null;
	Boolean elementOn = false;
	
	public static DCPlacemarkDTO getXMLData()
	{
		return data;
	}

	public static void setXMLData(DCPlacemarkDTO data)
	{
		JSONParserKML.data = data;
	}

	@Override
	public void startElement(String uri, String localName,String qName, 
			Attributes attributes) throws SAXException {
		if(localName.equals("coordinates"))
		{
			// A new object is made for each coordinates element, so only the last element's points
			// stay in data.
			data = new DCPlacemarkDTO();
			elementOn = true;
		}
		else if(localName.equals("longitude"))
		{
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("coordinates"))
		{
			elementOn = false;
			ajoutePoint(elementValue);
			elementValue = null;
		}
	}

	/**
	 * Text may come in pieces, at an offset into the parser's buffer, and one piece may hold
	 * several lines: each newline closes the buffered tuple.
	 */
	@Override
	public void characters(char[] ch, int start, int length) 
			throws SAXException {
		if(elementOn)
		{
			String lignes[] = ((elementValue == null ? "" : elementValue) + new String(ch, start, length)).split("\n", -1);
			for (int i = 0; i < lignes.length - 1; i++)
				ajoutePoint(lignes[i]);
			elementValue = lignes[lignes.length - 1];
		}
	}

	/**
	 * One tuple: "7.1,43.7,0" gives longitude 7.1 and latitude 43.7; a blank line gives nothing.
	 */
	private void ajoutePoint(String tuple)
	{
		try{
			if(tuple != null && tuple.trim().length() > 0)
			{
				String latlon[] = 	tuple.trim().split(",",3);
									if(latlon != null)
									{
										data.setLongitude(latlon[0]);
										data.setLatitude(latlon[1]);
									}
			}
		}
		catch (Exception e) {
			Log.e("Ultratrail06", e.getMessage());
		}
	}
}
