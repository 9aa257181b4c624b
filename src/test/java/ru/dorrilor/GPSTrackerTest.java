package ru.dorrilor;

import static org.junit.Assert.*;

import android.location.Location;
import android.location.LocationManager;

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

	private static Location fix(double lat, double lng, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(time);
		return l;
	}

	@Test
	public void stopKeepsTheGeometryWithoutATrackAndAddsToAnExistingOne() {
		GoogleMapActivity activity = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		((MyApp) activity.getApplication()).isTracking = true;
		GPSTracker tracker = new GPSTracker(activity, "Обход");
		tracker.onLocationChanged(fix(55.70, 37.60, 1));
		// One point makes no line: nothing is added, not even an empty collection.
		assertNull(tracker.stopAll(null));

		tracker.onLocationChanged(fix(55.71, 37.61, 2));
		GeoJSONObject single = GeoJSONParser.parseObject(GeoJSONParser.parseObject(
				"{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[37.5,55.5]},\"properties\":{\"name\":\"Пост\"}}"));
		GeoJSONObject result = tracker.stopAll(single);
		assertEquals("FeatureCollection", result.getType());
		assertEquals("Пост", result.getFeatures().get(0).getProperties().get("name"));
		assertEquals("Обход", result.getFeatures().get(1).getProperties().get("name"));
	}
}
