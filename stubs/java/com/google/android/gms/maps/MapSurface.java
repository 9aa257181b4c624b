// Stand-in for the Google Maps Android API: the map view of the stand-in SupportMapFragment. It
// draws its GoogleMap's state as plain shapes on a background that tells the map types apart
// (no tiles), shows one info window above its marker, and turns touches into the map's gestures:
// tap, long press (then drag while a marker is held), one-finger pan and pinch zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapSurface extends FrameLayout {

	/** Background per map type: none, normal, satellite, terrain, hybrid. */
	private static final int[] TYPE_COLORS = { 0xffdddddd, 0xfff2efe6, 0xff2f4f3a, 0xffd8cfae, 0xff3d4a5c };

	final GoogleMap map;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaling;
	private View infoWindow;
	private Marker infoWindowMarker;

	MapSurface(Context context) {
		super(context);
		map = new GoogleMap(this);
		density = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				map.pan(dx, dy);
				return true;
			}
		});
		// Taps are never taken for double taps, so each one reaches onSingleTapUp.
		gestures.setOnDoubleTapListener(null);
		scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				map.zoomBy(detector.getScaleFactor());
				return true;
			}
		});
		// Neither a double tap nor a double-tap drag zooms here, unlike Google Maps, where both
		// do; only a pinch changes the zoom.
		scaling.setQuickScaleEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No rotate or tilt gesture is read, unlike Google Maps, which turns two-finger twists and
		// drags into bearing and tilt.
		scaling.onTouchEvent(event);
		gestures.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			map.onDragMove(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			map.onDragEnd();
			break;
		}
		return true;
	}

	void showInfoWindow(View window, Marker marker) {
		infoWindow = window;
		infoWindowMarker = marker;
		addView(window, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (infoWindow != null)
			removeView(infoWindow);
		infoWindow = null;
		infoWindowMarker = null;
	}

	/** The window stands centred above its marker. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null) {
			RectF bounds = markerBounds(infoWindowMarker);
			int width = infoWindow.getMeasuredWidth();
			int height = infoWindow.getMeasuredHeight();
			int x = (int) (bounds.centerX() - width / 2f);
			int y = (int) (bounds.top - height);
			infoWindow.layout(x, y, x + width, y + height);
		}
	}

	/** The topmost marker whose drawing, grown to a 48 dp square at least, holds the point. */
	Marker markerAt(float x, float y) {
		List<Marker> markers = map.markers;
		for (int i = markers.size() - 1; i >= 0; i--) {
			RectF bounds = markerBounds(markers.get(i));
			float halfWidth = Math.max(bounds.width() / 2, 24 * density);
			float halfHeight = Math.max(bounds.height() / 2, 24 * density);
			if (Math.abs(x - bounds.centerX()) <= halfWidth && Math.abs(y - bounds.centerY()) <= halfHeight)
				return markers.get(i);
		}
		return null;
	}

	/** An icon stands on the marker's point; the default marker is a dot centred on it. */
	private RectF markerBounds(Marker marker) {
		PointF p = map.toScreen(marker.getPosition());
		if (marker.getIcon() == null) {
			float r = 8 * density;
			return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
		}
		Drawable icon = marker.getIcon().toDrawable(getResources());
		float width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 24 * density;
		float height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 24 * density;
		return new RectF(p.x - width / 2, p.y - height, p.x + width / 2, p.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int type = map.getMapType();
		canvas.drawColor(type >= 0 && type < TYPE_COLORS.length ? TYPE_COLORS[type] : TYPE_COLORS[0]);
		// Kinds are drawn in a fixed order, ground overlays, polygons, polylines, then markers,
		// each in the order added, while Google Maps orders shapes by z-index.
		for (GroundOverlay overlay : map.groundOverlays)
			drawGroundOverlay(canvas, overlay.getOptions());
		for (Polygon polygon : map.polygons) {
			Path path = path(polygon.getOptions().getPoints(), true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(polygon.getOptions().getFillColor());
			canvas.drawPath(path, paint);
			stroke(canvas, path, polygon.getOptions().getStrokeWidth(), polygon.getOptions().getStrokeColor());
		}
		for (Polyline polyline : map.polylines)
			stroke(canvas, path(polyline.getOptions().getPoints(), false), polyline.getOptions().getWidth(),
					polyline.getOptions().getColor());
		for (Marker marker : map.markers) {
			RectF bounds = markerBounds(marker);
			if (marker.getIcon() == null) {
				paint.setStyle(Paint.Style.FILL);
				// A red dot centred on the point, unlike the pin Google Maps draws standing on the
				// point.
				paint.setColor(0xffd32f2f);
				canvas.drawOval(bounds, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				paint.setColor(Color.WHITE);
				canvas.drawOval(bounds, paint);
			} else {
				Drawable icon = marker.getIcon().toDrawable(getResources());
				icon.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
				icon.draw(canvas);
			}
		}
		// Only a dot, read from the last fix at each redraw; Google Maps also draws an accuracy
		// circle and a my-location button.
		Location myLocation = map.getMyLocation();
		if (myLocation != null) {
			PointF p = map.toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff1e88e5);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}
	}

	/** Sized in metres at the overlay's latitude and placed by its anchor. */
	private void drawGroundOverlay(Canvas canvas, GroundOverlayOptions options) {
		if (options.getImage() == null || options.getLocation() == null)
			return;
		double metresPerWorld = 40075016.686 * Math.cos(Math.toRadians(options.getLocation().latitude));
		float pixelsPerMetre = (float) (256 * density * Math.pow(2, map.getCameraPosition().zoom) / metresPerWorld);
		float width = options.getWidth() * pixelsPerMetre;
		float height = options.getHeight() * pixelsPerMetre;
		PointF p = map.toScreen(options.getLocation());
		float left = p.x - options.getAnchorU() * width;
		float top = p.y - options.getAnchorV() * height;
		Drawable image = options.getImage().toDrawable(getResources());
		image.setBounds((int) left, (int) top, (int) (left + width), (int) (top + height));
		image.draw(canvas);
	}

	private Path path(List<LatLng> points, boolean closed) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF p = map.toScreen(points.get(i));
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		if (closed)
			path.close();
		return path;
	}

	private void stroke(Canvas canvas, Path path, float width, int color) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
