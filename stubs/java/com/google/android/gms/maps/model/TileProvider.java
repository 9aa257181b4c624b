// Stand-in for the Google Maps Android API: TileProvider, written from this app's callers, which
// use it only as a type. The stand-in map fetches and draws no tiles.
package com.google.android.gms.maps.model;

/**
 * Empty here; the library's interface declares getTile(x, y, zoom).
 */
public interface TileProvider {
}
