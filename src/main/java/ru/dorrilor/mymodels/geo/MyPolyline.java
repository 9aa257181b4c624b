/*
 * Mutable holder that binds a display name to a Google Maps Polyline, both set through setters.
 */
package ru.dorrilor.mymodels.geo;

import com.google.android.gms.maps.model.Polyline;

/**
 * Pairs a name with a Google Maps Polyline.
 */
public class MyPolyline {

	private String name;
	private Polyline polyline;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}

}
