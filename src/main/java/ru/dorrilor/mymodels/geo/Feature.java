/*
 * Mutable holder of one GeoJSON feature as GeoJSONObject writes it out: the geometry goes to the
 * "geometry" member, and the properties map goes to "properties" or is left out when null.
 */
package ru.dorrilor.mymodels.geo;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;

/**
 * One GeoJSON feature: a JTS geometry (x = latitude, y = longitude) and its string properties.
 */
public class Feature {

	private String type;
	private Geometry geometry;
	HashMap<String, String> properties;

	public void setType(String type) {
		this.type = type;
	}
	public Geometry getGeometry() {
		return geometry;
	}
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}
	public HashMap<String, String> getProperties() {
		return properties;
	}
	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

}
