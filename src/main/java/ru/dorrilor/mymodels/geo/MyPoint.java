/*
 * Pairs a name with a Google Maps Marker; both stay null until their setters run.
 */
package ru.dorrilor.mymodels.geo;

import com.google.android.gms.maps.model.Marker;

public class MyPoint {

	private String name;
	private Marker point;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Marker getPoint() {
		return point;
	}
	public void setPoint(Marker point) {
		this.point = point;
	}
	
	
}
