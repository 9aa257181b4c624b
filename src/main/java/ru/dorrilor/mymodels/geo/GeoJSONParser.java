/*
 * Turns GeoJSON text into JTS geometries wrapped in Feature and GeoJSONObject values. Text goes
 * through parseObject(String) to a json-simple object. parseObject(JSONObject) then chooses a path
 * by the "type" member: features go through parseFeature, and every geometry goes through
 * parseGeometry, which hands off to one builder per shape. All JTS objects come from the one
 * shared static factory. A missing or unknown "type" yields null rather than an exception.
 */
package ru.dorrilor.mymodels.geo;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GeoJSONParser {
	
	/**
	 * Default JTS factory (floating precision, SRID 0), shared by every builder so all geometries
	 * agree on those settings.
	 */
	private static GeometryFactory gf = new GeometryFactory();


	/**
	 * Parses a geojson string into a geojson json object.
	 * Useful for figure out the geometry type.
	 * 
	 * @param json geojson string
	 * @return the parsed json object, or null if the string could not be parsed
	 */
	public static JSONObject parseObject(String json) {
		JSONParser parser = new JSONParser();

		JSONObject object;
		try {
			// json-simple returns Object, and the cast assumes the top-level value is a JSON
			// object; a syntax error is logged and turned into null.
			object = (JSONObject)parser.parse(json);
		} catch (ParseException e) {

			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	/**
	 * Parses a json object into a geojson object (FeatureCollection).
	 * 
	 * @param obj geojson json object
	 */
	@SuppressWarnings("unchecked")
	public static GeoJSONObject parseObject(
		JSONObject obj) {
		GeoJSONObject geoJSONObject = null;

		if (!obj.containsKey("type")) {
			return null;
		}
		String typeStr = (String)obj.get("type");
		GeoJSONType featureType = GeoJSONType.fromJSONTypeName(typeStr);

		if (featureType == null)
			return null;
		
		// Every known type gets a wrapper that starts as "FeatureCollection", with one placeholder
		// feature named "ghost" that carries the input type string.
		geoJSONObject = new GeoJSONObject();
		geoJSONObject.setType("FeatureCollection");
		geoJSONObject.setFeatures(new ArrayList<Feature>());
		
		// according to the type, parse the object
		Feature ghostFeature = new Feature();
		ghostFeature.properties = new HashMap<String, String>();
		ghostFeature.properties.put("name", "ghost");
		geoJSONObject.getFeatures().add(ghostFeature);
		ghostFeature.setType(typeStr);
		// Only the two feature types overwrite the wrapper type. For a bare geometry the wrapper
		// stays "FeatureCollection" and the geometry lands on the ghost, so callers read it from
		// getFeatures().get(0).
		switch (featureType) {
		case FEATURE:
			geoJSONObject.setType(typeStr);
			// The ghost, typed "Feature" and without geometry, stays in the features list; the
			// parsed feature is held separately.
			geoJSONObject.setFeature(parseFeature(obj));
			break;
			
			// parse a featurecollection into an array of feature objects
		case FEATURECOLLECTION:
			geoJSONObject.setType(typeStr);
			// grab features array
			JSONArray features = (JSONArray) obj.get("features");

			// An absent or empty features array rejects the whole input with null.
			if (features == null || (features != null && features.size() == 0))
				return null;

			List<Feature> featuresList = new ArrayList<Feature>();
			for (int i = 0; i < features.size(); i++) {
				JSONObject feature = (JSONObject) features.get(i);
				featuresList.add(parseFeature(feature));
			}
			// Replacing the list drops the ghost, so a collection of two features yields exactly
			// those two entries; an entry is null if its feature lacks a known type.
			geoJSONObject.setFeatures(featuresList);
			break;
		case POINT:
			ghostFeature.setGeometry(parseGeometry(obj));
			break;
		case MULTIPOINT:
			ghostFeature.setGeometry(parseGeometry(obj));
			break;
		case LINESTRING:
			ghostFeature.setGeometry(parseGeometry(obj));
			break;
		case MULTILINESTRING:
			ghostFeature.setGeometry(parseGeometry(obj));
			break;
		case POLYGON:
			ghostFeature.setGeometry(parseGeometry(obj));
			break;
		case MULTIPOLYGON:
			ghostFeature.setGeometry(parseGeometry(obj));
			break;
		case GEOMETRYCOLLECTION:
			// grab geometries array
			JSONArray geometries = (JSONArray) obj.get("geometries");

			// As with features, a missing or empty array returns null; otherwise members are
			// parsed in order, and the ghost stays in the list without geometry.
			if (geometries == null || (geometries != null && geometries.size() == 0))
				return null;

			List<com.vividsolutions.jts.geom.Geometry> geometriesList = new ArrayList<com.vividsolutions.jts.geom.Geometry>();
			for (int i = 0; i < geometries.size(); i++) {
				JSONObject geometry = (JSONObject) geometries.get(i);
				geometriesList.add(parseGeometry(geometry));
			}
			geoJSONObject.setGeometries(geometriesList);
			break;
		default:
			return null;
		}

		return geoJSONObject;
	}

	/**
	 * Parses a geojson object into a feature.
	 */
	public static Feature parseFeature(JSONObject obj) {
		Feature feature = null;

		if (!obj.containsKey("type")) {
			return null;
		}
		String typeStr = (String)obj.get("type");
		GeoJSONType featureType = GeoJSONType.fromJSONTypeName(typeStr);

		if (featureType == null)
			return null;
		feature = new Feature();
		feature.setType(typeStr);

		// The geometry member must be present, because parseGeometry calls containsKey on it
		// directly; properties may be absent.
		JSONObject geometry = (JSONObject)obj.get("geometry");
		feature.setGeometry(parseGeometry(geometry));

		JSONObject properties = (JSONObject)obj.get("properties");
		feature.setProperties(parseProperties(properties));
		return feature;
	}
	

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> parseProperties(JSONObject properties) {
		HashMap<String, String> map;
		// Missing or empty properties give null rather than an empty map.
		if (properties != null && (properties != null && properties.size() != 0)) {
        	map = new HashMap<String, String>();
        	try {
        		// The object is serialised back to JSON text and read by Jackson into a HashMap.
        		// If that throws, the error is logged and the empty map from the line above is
        		// returned.
        		map = (HashMap<String, String>) (new ObjectMapper()).readValue(properties.toString(), HashMap.class);
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}      		
		} else {
            return null;
		}
		return map;
	}

	/**
	 * Parses a geojson object into a jts geometry.
	 */
	@SuppressWarnings("unchecked")
	private static Geometry parseGeometry(JSONObject obj) {
		Geometry geometry = null;

		if (!obj.containsKey("type")) {
			return null;
		}
		String typeStr = (String)obj.get("type");  
		// A collection is sent to parseGeometryCollection before coordinates are read, since it
		// has no "coordinates" member; this recursion also covers nested collections.
		GeoJSONType geomType = GeoJSONType.fromJSONTypeName(typeStr);
		// An unknown type is no geometry either.
		if (geomType == null)
			return null;
		
		// is geometry collection?
		if (geomType == GeoJSONType.GEOMETRYCOLLECTION)
			return parseGeometryCollection(obj);
		
		// parse geojson coordinates array
		JSONArray coords = (JSONArray) obj.get("coordinates");
		
		// Each case expects the coordinate nesting of its type: a Point is one position, a
		// LineString or MultiPoint is a list of positions, a Polygon or MultiLineString is a list
		// of such lists, and a MultiPolygon is one level deeper.
		switch (geomType) {
		case POINT:
			geometry = parsePoint(coords);
			break;
		case MULTIPOINT:
			geometry = parseMultiPoint(coords);
			break;
		case LINESTRING:
			geometry = parseLineString(coords);
			break;
		case MULTILINESTRING:
			geometry = parseMultiLineString(coords);
			break;
		case POLYGON:
			geometry = parsePolygon(coords);
			break;
		case MULTIPOLYGON:
			geometry = parseMultiPolygon(coords);
			break;
		default:
			break;
		}
		return geometry;
	}

	/**
	 * Parses a geojson geometrycollection object into a jts geometrycollection.
	 */
	@SuppressWarnings("unchecked")
	protected static GeometryCollection parseGeometryCollection(JSONObject obj) {
		if (obj.containsKey("geometries")) {
			JSONArray geometries = (JSONArray) obj.get("geometries");
			// Array order is kept, and a member without a known type becomes a null slot in the
			// collection.
			Geometry[] geomObjs = new Geometry[geometries.size()];
			for (int i = 0; i < geometries.size(); i++) {
				geomObjs[i] = parseGeometry((JSONObject)geometries.get(i));
			}
			return gf.createGeometryCollection(geomObjs);
		} else
			return null;
	}

	/**
	 * Parses a geojson coordinate array into a jts point.
	 */
	private static Point parsePoint(JSONArray xy) {
		// Positions are read as [longitude, latitude] and stored with x as latitude and y as
		// longitude, so [30.5, 59.9] gives x 59.9, y 30.5. Each number must arrive as a Double,
		// which json-simple yields only for values written with a fraction or exponent; a whole
		// number comes back as Long and the cast fails.
		Coordinate coord = new Coordinate(
				(Double)xy.get(1), // lat
				(Double)xy.get(0)  // lng
				);
		return gf.createPoint(coord);
	}

	/**
	 * Parses a geojson coordinate array into a jts linestring.
	 */
	private static LineString parseLineString(JSONArray points) {
		Coordinate[] coords = new Coordinate[points.size()];
		for (int i = 0; i < coords.length; i++) {
			JSONArray xy = (JSONArray) points.get(i);
			// Uses the same swapped order as parsePoint for every position.
			coords[i] = new Coordinate(
					(Double)xy.get(1), // lat
					(Double)xy.get(0) ); // lng
		}
		return gf.createLineString(coords);
	}

	/**
	 * Parses a geojson coordinate array into a jts polygon.
	 */
	private static Polygon parsePolygon(JSONArray vals) {
		// exterior linear ring
		JSONArray outlinePoints = (JSONArray) vals.get(0);
		// The first ring is the exterior; JTS requires a ring to be closed, with first and last
		// positions equal, and to have at least four positions, or it throws.
		Coordinate[] outlineCoords = new Coordinate[outlinePoints.size()];
		for (int i = 0; i < outlinePoints.size(); i++) {
			JSONArray xy = (JSONArray) outlinePoints.get(i);
			outlineCoords[i] = new Coordinate(
					(Double)xy.get(1), // lat 
					(Double)xy.get(0)); // lng
		}
		LinearRing outer = gf.createLinearRing(outlineCoords);

		// interior linear rings, if they exist
		LinearRing[] inner = null;
		// Rings after the first become holes; with a single ring inner stays null, which
		// createPolygon treats as no holes.
		if (vals.size() > 1) {
			inner = new LinearRing[vals.size() - 1];
			for (int i = 1; i < vals.size(); i++) {
				JSONArray innerPoints = (JSONArray) vals.get(i);
				Coordinate[] c = new Coordinate[innerPoints.size()];
				for (int j = 0; j < innerPoints.size(); j++) {
					JSONArray xy = (JSONArray) innerPoints.get(j);
					c[j] = new Coordinate(
							(Double)xy.get(1), // lat
							(Double)xy.get(0)); // lng
				}
				inner[i-1] = gf.createLinearRing(c);
			}
		}
		return gf.createPolygon(outer, inner);
	}

	/**
	 * Parses a geojson coordinate array into a jts multipoint.
	 */
	private static MultiPoint parseMultiPoint(JSONArray vals) {
		Point[] points = new Point[vals.size()];
		for (int i = 0; i < vals.size(); i++) {
			// Each element must be a single position array.
			points[i] = parsePoint((JSONArray) vals.get(i));
		}
		return gf.createMultiPoint(points);
	}

	/**
	 * Parses a geojson coordinate array into a jts multilinestring.
	 */
	private static MultiLineString parseMultiLineString(JSONArray vals) {
		LineString[] lines = new LineString[vals.size()];
		for (int i = 0; i < vals.size(); i++) {
			lines[i] = parseLineString((JSONArray) vals.get(i));
		}
		return gf.createMultiLineString(lines);
	}

	/**
	 * Parses a geojson coordinate array into a jts multipolygon.
	 */
	private static MultiPolygon parseMultiPolygon(JSONArray vals) {
		Polygon[] polys = new Polygon[vals.size()];
		for (int i = 0; i < vals.size(); i++) {
			// Each element is a full list of rings for parsePolygon.
			polys[i] = parsePolygon((JSONArray) vals.get(i));
		}
		return gf.createMultiPolygon(polys);
	}	
}
