// Stand-in for the Google Maps Android API: TileOverlay, written from this app's callers. It sits
// in its map's list of tile overlays until removed; removing it twice, or after the map's clear(),
// does nothing more. The stand-in map fetches and draws no tiles.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * The library's TileOverlay also has clearTileCache(), setVisible() and setZIndex().
 */
public final class TileOverlay {

	private final List<TileOverlay> mapOverlays;

	public TileOverlay(List<TileOverlay> mapOverlays) {
		this.mapOverlays = mapOverlays;
	}

	public void remove() {
		mapOverlays.remove(this);
	}
}
