package ru.dorrilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ru.dorrilor.map.GoogleMapActivity;
import ru.dorrilor.mymodels.geo.Feature;
import ru.dorrilor.mymodels.geo.GeoJSONObject;
import ru.dorrilor.mymodels.geo.GeoJSONParser;

/**
 * A track recorded on the map is added to the geometry as a LineString named after the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocationManagerForTarget.class)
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
	public void stopAddsTheRecordedLineAndTheMapReturnsIt() {
		LocationManager lm = (LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GoogleMapActivity activity = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();

		activity.findViewById(ru.dorrilor.armecolog.R.id.recordGPSButton).performClick();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			shadowOf(lm).simulateLocation(fix(55.70 + i / 100.0, 37.60 + i / 100.0, now + i * 1000));
			ShadowLooper.idleMainLooper();
		}
		activity.findViewById(ru.dorrilor.armecolog.R.id.stopRecordGPSButton).performClick();
		// Fixes after the stop are not recorded.
		shadowOf(lm).simulateLocation(fix(55.73, 37.63, now + 3000));
		ShadowLooper.idleMainLooper();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		String json = shadowOf(activity).getResultIntent().getStringExtra("GeoJSONObject");
		GeoJSONObject result = GeoJSONParser.parseObject(GeoJSONParser.parseObject(json));
		assertEquals(1, result.getFeatures().size());
		Feature line = result.getFeatures().get(0);
		assertEquals("LineString", line.getGeometry().getGeometryType());
		assertEquals("Not", line.getProperties().get("name"));
		assertEquals(3, line.getGeometry().getNumPoints());
		assertEquals(55.72, line.getGeometry().getCoordinates()[2].x, 1e-9);
		assertEquals(37.62, line.getGeometry().getCoordinates()[2].y, 1e-9);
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
