/*
 * Holds a parsed GeoJSON document and writes it back as text with json-simple. toJSONString
 * chooses between a single Feature and a FeatureCollection by the type string. featureToJSON,
 * geometryToJSON, coordinates, positions and position then descend from feature to geometry to
 * ring to coordinate, each returning a JSONObject or JSONArray that its caller nests.
 * GeometryCollections recurse through geometryToJSON and the Multi geometries recurse through
 * coordinates.
 */
package ru.dorrilor.mymodels.geo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The result of GeoJSONParser: a "FeatureCollection" with its features, or a "Feature" with its
 * one feature. toJSONString writes it back as GeoJSON text that GeoJSONParser reads again.
 */
public class GeoJSONObject {

	/**
	 * type decides the output form: feature is read only when type is "Feature", features only
	 * otherwise, and geometries may be null.
	 */
	private String type;
	private List<Feature> features;
	private Feature feature;
	private List<Geometry> geometries;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<Feature> getFeatures() {
		return features;
	}
	public void setFeatures(List<Feature> features) {
		this.features = features;
	}
	public Feature getFeature() {
		return feature;
	}
	public void setFeature(Feature feature) {
		this.feature = feature;
	}
	public void setGeometries(List<Geometry> geometries) {
		this.geometries = geometries;
	}

	/**
	 * A "Feature" is written as its one feature, anything else as a FeatureCollection of the
	 * features that have a geometry. Positions are written [longitude, latitude], that is [y, x],
	 * and always as decimals, which is what the parser reads.
	 */
	@SuppressWarnings("unchecked")
	public String toJSONString() {
		// fromJSONTypeName returns null for a null or unknown type name, so any such type falls
		// through to the FeatureCollection branch below.
		if (GeoJSONType.fromJSONTypeName(type) == GeoJSONType.FEATURE)
			return featureToJSON(feature).toJSONString();

		JSONArray jsonFeatures = new JSONArray();
		// Features without a geometry are dropped because geometryToJSON calls methods on the
		// geometry; three features, one of them with a null geometry, give two entries.
		for (Feature f : features)
			if (f != null && f.getGeometry() != null)
				jsonFeatures.add(featureToJSON(f));
		// The geometries of a parsed GeometryCollection are kept as one more feature.
		if (geometries != null) {
			// The extra feature has no properties, so featureToJSON writes it with only type and
			// geometry.
			Feature collection = new Feature();
			collection.setGeometry(new GeometryFactory().createGeometryCollection(
					geometries.toArray(new Geometry[geometries.size()])));
			jsonFeatures.add(featureToJSON(collection));
		}
		JSONObject obj = new JSONObject();
		obj.put("type", "FeatureCollection");
		obj.put("features", jsonFeatures);
		return obj.toJSONString();
	}

	@SuppressWarnings("unchecked")
	private static JSONObject featureToJSON(Feature feature) {
		// The geometry must be present; the properties map is copied entry by entry into a new
		// JSONObject through putAll.
		JSONObject obj = new JSONObject();
		obj.put("type", "Feature");
		obj.put("geometry", geometryToJSON(feature.getGeometry()));
		// The parser gives null properties for absent ones, so they are left out too.
		if (feature.getProperties() != null) {
			JSONObject properties = new JSONObject();
			properties.putAll(feature.getProperties());
			obj.put("properties", properties);
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject geometryToJSON(Geometry geometry) {
		JSONObject obj = new JSONObject();
		// The JTS type name is written as-is as the GeoJSON type, which works because
		// GeoJSONType's names are the same strings.
		obj.put("type", geometry.getGeometryType());
		// A GeometryCollection has no coordinates in GeoJSON, so each member is written as a full
		// geometry object under "geometries"; a nested collection recurses once more.
		if (GeoJSONType.fromJSONTypeName(geometry.getGeometryType()) == GeoJSONType.GEOMETRYCOLLECTION) {
			JSONArray geometries = new JSONArray();
			for (int i = 0; i < geometry.getNumGeometries(); i++)
				geometries.add(geometryToJSON(geometry.getGeometryN(i)));
			obj.put("geometries", geometries);
		} else
			obj.put("coordinates", coordinates(geometry));
		return obj;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray coordinates(Geometry geometry) {
		JSONArray array;
		// Only Point, LineString, Polygon and the Multi types reach this switch from
		// geometryToJSON; a name that fromJSONTypeName does not know gives null, and a switch on a
		// null enum throws NullPointerException.
		switch (GeoJSONType.fromJSONTypeName(geometry.getGeometryType())) {
		case POINT:
			array = position(geometry.getCoordinate());
			break;
		case LINESTRING:
			array = positions(geometry.getCoordinates());
			break;
		case POLYGON:
			// The exterior ring first, then the holes.
			Polygon polygon = (Polygon) geometry;
			array = new JSONArray();
			array.add(positions(polygon.getExteriorRing().getCoordinates()));
			// Holes keep JTS's interior ring order; a polygon without holes gives an array with
			// the exterior ring only.
			for (int i = 0; i < polygon.getNumInteriorRing(); i++)
				array.add(positions(polygon.getInteriorRingN(i).getCoordinates()));
			break;
		default:
			// MultiPoint, MultiLineString and MultiPolygon: the coordinates of each part.
			array = new JSONArray();
			// Each part is recursed into, so a MultiPolygon of two polygons gives [[rings of the
			// first], [rings of the second]], one level deeper than a Polygon.
			for (int i = 0; i < geometry.getNumGeometries(); i++)
				array.add(coordinates(geometry.getGeometryN(i)));
			break;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray positions(Coordinate[] coordinates) {
		JSONArray array = new JSONArray();
		// Coordinate order is kept, so a ring keeps its closing position, which repeats the first.
		for (Coordinate c : coordinates)
			array.add(position(c));
		return array;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray position(Coordinate c) {
		JSONArray array = new JSONArray();
		// The coordinate is swapped on output: Coordinate(55.7, 37.6), with x as latitude, is
		// written as [37.6, 55.7].
		array.add(c.y); // lng
		array.add(c.x); // lat
		return array;
	}
}
