// Stand-in for the Google Maps Android API: CameraPosition, written from this app's callers. The
// camera's target, zoom, tilt and bearing (the stand-in map draws with target and zoom only).
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Takes a null target; Google Maps throws NullPointerException.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
