// Stand-in for the Google Maps Android API: GoogleMap, written from this app's callers. A plain
// state holder (type, layers, camera, markers, shapes, overlays and listeners) that its MapSurface
// view draws as plain shapes on a plain background (no tiles, nothing fetched). The view's
// gestures come back here: a tap on a marker shows its info window, a tap elsewhere is a map
// click, a long press is a map long click (or starts dragging a draggable marker), a drag pans,
// a pinch zooms. Screen points and positions are related by a Web Mercator projection of
// 256 dp * 2^zoom around the camera target at the view's centre (tilt and bearing are kept only).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final MapSurface view;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled = false;
	private boolean trafficEnabled = false;
	private boolean indoorEnabled = true;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Polygon> polygons = new ArrayList<Polygon>();
	final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
	final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();

	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private Marker draggedMarker;

	GoogleMap(MapSurface view) {
		this.view = view;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/**
	 * Only kept: this stub draws no traffic, while Google Maps shows a traffic layer; the indoor
	 * flag below is likewise only stored.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isIndoorEnabled() {
		return indoorEnabled;
	}

	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * The zoom is taken as given, not clamped to the map's range as Google Maps does; only the
	 * pinch zoom in zoomBy keeps it within 0 to 21.
	 */
	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		view.requestLayout();
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, view);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		view.invalidate();
		return polygon;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options);
		groundOverlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/**
	 * The overlay is only listed, never fetched or drawn, and the view is not redrawn, unlike
	 * Google Maps, which loads and shows the provider's tiles.
	 */
	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(tileOverlays);
		tileOverlays.add(overlay);
		return overlay;
	}

	/** Drops every marker, shape and overlay, tile overlays included, and the info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
		groundOverlays.clear();
		tileOverlays.clear();
		draggedMarker = null;
		view.hideInfoWindow();
		view.invalidate();
	}

	/** The newest last known fix of the device's providers, while the my-location layer is on. */
	public Location getMyLocation() {
		// No location updates are requested, so the answer changes only as the providers' last
		// fixes do, unlike Google Maps, whose my-location layer follows the device.
		if (!myLocationEnabled)
			return null;
		LocationManager locationManager = (LocationManager) view.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime()))
					newest = fix;
			} catch (SecurityException e) {
				// no permission for this provider: it has no fix to give
			}
		}
		return newest;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	// ******************** projection ********************

	private double worldSize() {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	PointF toScreen(LatLng point) {
		double world = worldSize();
		return new PointF(
				(float) (view.getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world),
				(float) (view.getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world));
	}

	LatLng fromScreen(float x, float y) {
		double world = worldSize();
		double mx = mercatorX(camera.target.longitude) + (x - view.getWidth() / 2.0) / world;
		double my = mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / world;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
	}

	// ******************** gestures from the view ********************

	void onTap(float x, float y) {
		Marker marker = view.markerAt(x, y);
		if (marker != null) {
			// A marker tap only opens the window here; Google Maps by default also moves the
			// camera to the marker.
			showInfoWindow(marker);
		} else {
			view.hideInfoWindow();
			if (onMapClickListener != null)
				onMapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	void onLongPress(float x, float y) {
		Marker marker = view.markerAt(x, y);
		if (marker != null && marker.isDraggable()) {
			draggedMarker = marker;
			if (onMarkerDragListener != null)
				onMarkerDragListener.onMarkerDragStart(marker);
		} else if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(fromScreen(x, y));
		}
	}

	void onDragMove(float x, float y) {
		if (draggedMarker == null)
			return;
		draggedMarker.setPosition(fromScreen(x, y));
		if (onMarkerDragListener != null)
			onMarkerDragListener.onMarkerDrag(draggedMarker);
	}

	void onDragEnd() {
		Marker marker = draggedMarker;
		draggedMarker = null;
		if (marker != null && onMarkerDragListener != null)
			onMarkerDragListener.onMarkerDragEnd(marker);
	}

	/** Moves the camera so that the map follows a finger that moved by -dx, -dy. */
	void pan(float dx, float dy) {
		camera = new CameraPosition(fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy),
				camera.zoom, camera.tilt, camera.bearing);
		view.requestLayout();
		view.invalidate();
	}

	void zoomBy(float scaleFactor) {
		float zoom = (float) (camera.zoom + Math.log(scaleFactor) / Math.log(2));
		camera = new CameraPosition(camera.target, Math.max(0, Math.min(21, zoom)), camera.tilt,
				camera.bearing);
		view.requestLayout();
		view.invalidate();
	}

	/**
	 * The adapter's whole window, else its contents in a plain frame, else the title and snippet in
	 * that frame; a marker with none of these has no window. A tap on it reaches the listener.
	 */
	private void showInfoWindow(final Marker marker) {
		view.hideInfoWindow();
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null) {
			View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null) {
				if (marker.getTitle() == null)
					return;
				contents = defaultContents(marker);
			}
			FrameLayout frame = new FrameLayout(view.getContext());
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke(2, Color.GRAY);
			frame.setBackgroundDrawable(background);
			int padding = (int) (8 * view.getResources().getDisplayMetrics().density);
			frame.setPadding(padding, padding, padding, padding);
			frame.addView(contents);
			window = frame;
		}
		// The window is a live view added over the map, so a view inside it with its own click
		// handling keeps those taps; Google Maps draws the window as an image and reports only
		// taps on the whole window.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null)
					onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.showInfoWindow(window, marker);
	}

	private View defaultContents(Marker marker) {
		LinearLayout contents = new LinearLayout(view.getContext());
		contents.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(view.getContext());
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(Color.BLACK);
		title.setText(marker.getTitle());
		contents.addView(title);
		if (marker.getSnippet() != null) {
			TextView snippet = new TextView(view.getContext());
			snippet.setTextColor(Color.DKGRAY);
			snippet.setText(marker.getSnippet());
			contents.addView(snippet);
		}
		return contents;
	}
}
