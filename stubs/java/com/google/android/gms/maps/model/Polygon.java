// Stand-in for the Google Maps Android API: Polygon, written from this app's callers. A shape the
// map holds and draws; the app only keeps it.
package com.google.android.gms.maps.model;

/**
 * Unlike the library's Polygon, it has no remove() or setters.
 */
public final class Polygon {

	private final PolygonOptions options;

	public Polygon(PolygonOptions options) {
		this.options = options;
	}

	public PolygonOptions getOptions() {
		return options;
	}
}
