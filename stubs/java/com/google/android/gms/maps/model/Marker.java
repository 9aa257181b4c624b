// Stand-in for the Google Maps Android API: Marker, written from this app's callers. The map hands
// this same instance to its listeners; equals is identity. Changes redraw the map view.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {

	private final View mapView;
	/**
	 * Title, snippet and icon are fixed at construction here; the library's Marker can change them
	 * later through setTitle, setSnippet and setIcon.
	 */
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private LatLng position;
	private boolean draggable = false;

	public Marker(MarkerOptions options, View mapView) {
		this.mapView = mapView;
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
		this.position = options.getPosition();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public boolean isDraggable() {
		return draggable;
	}

	/** A draggable marker is moved by a long press on it and a drag. */
	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}
}
