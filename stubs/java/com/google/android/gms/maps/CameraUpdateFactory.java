// Stand-in for the Google Maps Android API: CameraUpdateFactory, written from this app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null, null);
	}

	/** Keeps the current zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(null, target, null);
	}

	/** Keeps the current tilt and bearing. */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(null, target, zoom);
	}
}
