/*
 * Maps each GeoJSON type name to a constant, so that type strings from GeoJSON text and from JTS
 * geometries can be switched on. fromJSONTypeName does a linear, case-sensitive scan of values().
 */
package ru.dorrilor.mymodels.geo;

/**
 * The GeoJSON object types. Their GeoJSON names are also the names JTS gives its geometries in
 * Geometry.getGeometryType().
 */
public enum GeoJSONType {

	FEATURE("Feature"),
	FEATURECOLLECTION("FeatureCollection"),
	POINT("Point"),
	MULTIPOINT("MultiPoint"),
	LINESTRING("LineString"),
	MULTILINESTRING("MultiLineString"),
	POLYGON("Polygon"),
	MULTIPOLYGON("MultiPolygon"),
	GEOMETRYCOLLECTION("GeometryCollection");

	private final String jsonTypeName;

	private GeoJSONType(String jsonTypeName) {
		this.jsonTypeName = jsonTypeName;
	}

	/**
	 * Null for a null or unknown name, e.g. "LinearRing".
	 */
	public static GeoJSONType fromJSONTypeName(String name) {
		// equals is called on the constant's name with the argument, so a null argument simply
		// matches nothing and the loop ends with null.
		for (GeoJSONType type : values())
			if (type.jsonTypeName.equals(name))
				return type;
		return null;
	}
}
