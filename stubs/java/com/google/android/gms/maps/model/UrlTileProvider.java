// Stand-in for the Google Maps Android API: UrlTileProvider, written from this app's callers. A
// provider that names each tile's URL; the stand-in map fetches and draws no tiles, so it never
// asks for one and the tile size is not kept.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

	/**
	 * The library fetches each tile from the URL that getTileUrl gives.
	 */
	public UrlTileProvider(int width, int height) {
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
