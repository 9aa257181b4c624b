/*
 * roundTrip parses GeoJSON, writes it back with toJSONString and parses that again, then checks
 * the type survives. The tests compare geometry and properties on both sides for a feature
 * collection, a single feature and bare geometries.
 */
package ru.dorrilor.mymodels.geo;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/**
 * GeoJSON written by toJSONString, as the map returns it to a geometry field, reads back the same.
 */
public class GeoJSONObjectTest {

	/**
	 * GeoJSONParser.parseObject is used twice: once on the text and once on what the first call
	 * returns, to get a GeoJSONObject.
	 */
	private static GeoJSONObject roundTrip(String json) {
		GeoJSONObject first = GeoJSONParser.parseObject(GeoJSONParser.parseObject(json));
		GeoJSONObject second = GeoJSONParser.parseObject(GeoJSONParser.parseObject(first.toJSONString()));
		assertEquals(first.getType(), second.getType());
		return second;
	}

	@Test
	public void featureCollectionReadsBackWithTheSameFeatures() {
		String json = "{\"type\":\"FeatureCollection\",\"features\":["
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[0.00001,55.75]},\"properties\":{\"name\":\"Пост\"}},"
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[37.6,55.7],[37.7,55.8]]},\"properties\":{\"name\":\"Путь\"}},"
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[37.0,55.0],[38.0,55.0],[38.0,56.0],[37.0,55.0]],"
				+ "[[37.2,55.1],[37.3,55.1],[37.3,55.2],[37.2,55.1]]]},\"properties\":{\"name\":\"Зона\"}},"
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiLineString\",\"coordinates\":[[[37.6,55.7],[37.7,55.8]],[[1.5,2.5],[3.5,4.5]]]}}]}";
		// A single parse of the same text is the expected side for the comparison below.
		GeoJSONObject parsed = GeoJSONParser.parseObject(GeoJSONParser.parseObject(json));
		List<Feature> features = roundTrip(json).getFeatures();

		assertEquals(4, features.size());
		for (int i = 0; i < 4; i++) {
			Feature expected = parsed.getFeatures().get(i);
			// equalsExact compares the coordinates with no tolerance, so rounding while writing
			// would fail here, including the polygon's hole ring.
			assertTrue(expected.getGeometry().equalsExact(features.get(i).getGeometry()));
			assertEquals(expected.getProperties(), features.get(i).getProperties());
		}
		// Latitude stays in x, longitude in y.
		assertEquals(55.75, features.get(0).getGeometry().getCoordinate().x, 0);
		// A longitude of 0.00001 checks that a small value is not rounded away or written in a
		// form the parser cannot read.
		assertEquals(0.00001, features.get(0).getGeometry().getCoordinate().y, 0);
	}

	@Test
	public void singleFeatureAndBareGeometriesReadBack() {
		GeoJSONObject feature = roundTrip("{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":"
				+ "[[[[37.0,55.0],[38.0,55.0],[38.0,56.0],[37.0,55.0]]]]},\"properties\":{\"name\":\"Участок\"}}");
		assertEquals("MultiPolygon", feature.getFeature().getGeometry().getGeometryType());
		assertEquals("Участок", feature.getFeature().getProperties().get("name"));

		// A bare geometry sits in the "ghost" feature.
		GeoJSONObject point = roundTrip("{\"type\":\"Point\",\"coordinates\":[37.5,55.5]}");
		assertEquals("ghost", point.getFeatures().get(0).getProperties().get("name"));
		assertEquals(55.5, point.getFeatures().get(0).getGeometry().getCoordinate().x, 0);

		// A geometry collection is kept as one feature holding it.
		GeoJSONObject collection = roundTrip("{\"type\":\"GeometryCollection\",\"geometries\":["
				+ "{\"type\":\"Point\",\"coordinates\":[37.5,55.5]},{\"type\":\"LineString\",\"coordinates\":[[37.6,55.7],[37.7,55.8]]}]}");
		// Both member geometries, point and line, remain inside the one feature.
		assertEquals(2, collection.getFeatures().get(0).getGeometry().getNumGeometries());
	}
}
