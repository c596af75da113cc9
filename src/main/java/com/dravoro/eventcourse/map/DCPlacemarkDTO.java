/*
 * Holds one placemark's coordinates as two parallel lists of strings. Each setter appends a value
 * instead of replacing it, so the lists line up by index only when callers add one longitude and
 * one latitude per point.
 */
package com.dravoro.eventcourse.map;

import java.util.ArrayList;

public class DCPlacemarkDTO {

	private ArrayList<String> longitude; 
	private ArrayList<String> latitude;
	
	public DCPlacemarkDTO() {
		super();
		longitude =  new ArrayList<String>();
		latitude =  new ArrayList<String>();
	}

	public ArrayList<String> getLongitude() {
		return longitude;
	}

	/**
	 * Appends rather than assigns, so calling it twice adds two entries. Calling getLongitude
	 * returns the live list, not a copy.
	 */
	public void setLongitude(String longitude) {
		this.longitude.add(longitude);
	}

	public ArrayList<String> getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude.add(latitude);
	}

}
