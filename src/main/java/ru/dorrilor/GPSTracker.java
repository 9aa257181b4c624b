/*
 * Turns location fixes into a recorded track, then into GeoJSON. The constructor makes a
 * LocationManagement with this tracker as its listener. Nothing is recorded until getLocation
 * starts listening. After that, each accepted onLocationChanged call appends a Coordinate and
 * draws the segment from the previous point. track, lastLocation and lastPoint are written only in
 * onLocationChanged. stopAll stops listening and reads track into a feature merged into the
 * caller's object.
 */
package ru.dorrilor;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.dorrilor.map.GoogleMapActivity;
import ru.dorrilor.mymodels.INeedyInTheLocation;
import ru.dorrilor.mymodels.geo.Feature;
import ru.dorrilor.mymodels.geo.GeoJSONObject;

/**
 * Records a named GPS track for GoogleMapActivity: every new fix from LocationManagement is kept
 * and the segment to it drawn on the map; stopAll adds the track as a LineString feature.
 * Coordinates keep the app's order: x = latitude, y = longitude.
 */
public class GPSTracker implements INeedyInTheLocation {

	private GoogleMapActivity activity;
	private String routeName;
	private LocationManagement locationManagement;
	/**
	 * Grows by one Coordinate per accepted fix and is never cleared, so a second stopAll builds
	 * its line from every point since construction.
	 */
	private List<Coordinate> track = new ArrayList<Coordinate>();
	/**
	 * Compared by reference, not by value, to drop a repeat delivery of the same Location object;
	 * null until the first accepted fix.
	 */
	private Location lastLocation = null;
	/**
	 * Null before the first fix, and that null is what drawLine receives as the start of the first
	 * segment.
	 */
	private LatLng lastPoint = null;

	public GPSTracker(GoogleMapActivity activity, String routeName) {
		this.activity = activity;
		this.routeName = routeName;
		locationManagement = new LocationManagement(this);
	}

	/**
	 * Starts following fixes and returns the best fix known so far (null when there is none).
	 */
	public Location getLocation() {
		// When listening cannot start, the reason left in notStartedBecauseMessage is shown, but
		// the best known fix is still returned.
		if (!locationManagement.startListening())
			Toast.makeText(activity, locationManagement.notStartedBecauseMessage, Toast.LENGTH_LONG).show();
		return LocationManagement.getCurrentLocation();
	}

	/**
	 * Stops following fixes. With at least two recorded points the track is added to current (or
	 * to a new FeatureCollection when there is none) as a LineString named after the route;
	 * otherwise current is returned as it is.
	 */
	public GeoJSONObject stopAll(GeoJSONObject current) {
		locationManagement.stopListening();
		// JTS rejects a LineString of a single point, so zero or one recorded fixes add nothing.
		if (track.size() < 2)
			return current;

		Feature line = new Feature();
		line.setType("Feature");
		line.setGeometry(new GeometryFactory().createLineString(track.toArray(new Coordinate[track.size()])));
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("name", routeName);
		line.setProperties(properties);

		List<Feature> features = new ArrayList<Feature>();
		// Three shapes of current are handled. Null gets a fresh object. A collection (features
		// present, type not Feature) keeps its features. A single Feature becomes the first entry.
		// Each ends as a FeatureCollection closed by the new line, so a collection of 3 features
		// comes back with 4.
		if (current == null)
			current = new GeoJSONObject();
		else if (current.getFeatures() != null && !"Feature".equals(current.getType()))
			features.addAll(current.getFeatures());
		else if (current.getFeature() != null)
			// A single feature becomes the first of the collection.
			features.add(current.getFeature());
		features.add(line);
		current.setType("FeatureCollection");
		current.setFeatures(features);
		return current;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A fix that still comes once recording is off ends the listening.
		if (!((MyApp) activity.getApplication()).isTracking) {
			locationManagement.stopListening();
			return;
		}
		// LocationManagement passes its best fix, which may be the one already recorded.
		if (location == null || location == lastLocation)
			return;
		LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
		// LatLng above and this Coordinate get the same numbers, latitude first, so the drawn line
		// and the stored track agree.
		track.add(new Coordinate(location.getLatitude(), location.getLongitude()));
		// drawLine ignores the first point, which has no predecessor.
		activity.drawLine(lastPoint, point);
		// Updated only after drawing, so drawLine gets the old point as the segment's start.
		lastLocation = location;
		lastPoint = point;
	}

	@Override
	public void onListeningCancelled(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGpsStatusChanged(int usedSat, int visibleSat) {
	}

	@Override
	public Context getContext() {
		return activity;
	}
}
