// Stand-in for the Google Maps Android API: GroundOverlay, written from this app's callers. An
// overlay the map holds and draws; the app ignores it.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

	private final GroundOverlayOptions options;

	public GroundOverlay(GroundOverlayOptions options) {
		this.options = options;
	}

	public GroundOverlayOptions getOptions() {
		return options;
	}
}
