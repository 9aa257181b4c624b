/*
 * Mutable holder that binds a display name to a Google Maps Polygon, both set through setters.
 */
package ru.dorrilor.mymodels.geo;

import com.google.android.gms.maps.model.Polygon;

/**
 * Pairs a name with a Google Maps Polygon.
 */
public class MyPolygon {

	private String name;
	private Polygon polygon;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

}
