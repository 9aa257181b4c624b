// Stand-in for the Google Maps Android API: MarkerOptions, written from this app's callers. A
// builder that the map reads through the getters when it adds the marker.
package com.google.android.gms.maps.model;

/**
 * Not Parcelable, unlike the library's MarkerOptions, and keeps only position, title, snippet and
 * icon.
 */
public final class MarkerOptions {

	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** Without an icon the map draws its default marker. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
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
}
