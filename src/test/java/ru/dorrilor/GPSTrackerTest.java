/*
 * Robolectric test of GPSTracker.stopAll on a real GoogleMapActivity. Fixes are fed straight into
 * onLocationChanged, and the test checks what stopAll returns with no geometry and with a parsed
 * single Feature.
 */
package ru.dorrilor;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.dorrilor.map.GoogleMapActivity;
import ru.dorrilor.mymodels.geo.GeoJSONObject;
import ru.dorrilor.mymodels.geo.GeoJSONParser;

/**
 * Stopping the tracker adds its line to the geometry only when it has one (the recording itself
 * runs in MapJobsTest, from a geometry field).
 */
@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

	@Test
	public void stopKeepsTheGeometryWithoutATrackAndAddsToAnExistingOne() {
		GoogleMapActivity activity = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		((MyApp) activity.getApplication()).isTracking = true;
		GPSTracker tracker = new GPSTracker(activity, "Обход");
		tracker.onLocationChanged(Host.fix(55.70, 37.60, 1));
		// One point makes no line: nothing is added, not even an empty collection.
		assertNull(tracker.stopAll(null));

		// A second fix gives two points, enough for a line.
		tracker.onLocationChanged(Host.fix(55.71, 37.61, 2));
		GeoJSONObject single = GeoJSONParser.parseObject(GeoJSONParser.parseObject(
				"{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[37.5,55.5]},\"properties\":{\"name\":\"Пост\"}}"));
		// Adding the track turns the single Feature into a FeatureCollection: the existing point
		// stays first and the track, named after the tracker's name, comes second.
		GeoJSONObject result = tracker.stopAll(single);
		assertEquals("FeatureCollection", result.getType());
		assertEquals("Пост", result.getFeatures().get(0).getProperties().get("name"));
		assertEquals("Обход", result.getFeatures().get(1).getProperties().get("name"));
	}
}
