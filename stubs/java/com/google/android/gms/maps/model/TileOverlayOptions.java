// Stand-in for the Google Maps Android API: TileOverlayOptions, written from this app's callers.
// The stand-in map fetches and draws no tiles, so the provider is not kept.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		// The library keeps the provider and gives it back through getTileProvider().
		return this;
	}
}
