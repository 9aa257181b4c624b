// Stand-in for the Google Maps Android API: Polyline, written from this app's callers. A line the
// map holds and draws; the app only keeps it.
package com.google.android.gms.maps.model;

/**
 * Unlike the library's Polyline, it has no remove() or setters.
 */
public final class Polyline {

	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public PolylineOptions getOptions() {
		return options;
	}
}
