// Stand-in for the Google Maps Android API: GroundOverlayOptions, written from this app's callers.
// An image laid on the ground at a point, sized in metres.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	private BitmapDescriptor image;
	private float anchorU = 0.5f;
	private float anchorV = 0.5f;
	private LatLng location;
	private float width;
	private float height;

	/**
	 * Unset, the overlay is skipped when drawn; Google Maps requires an image.
	 */
	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	/**
	 * Negative sizes pass here; Google Maps throws IllegalArgumentException.
	 */
	public GroundOverlayOptions position(LatLng location, float width, float height) {
		this.location = location;
		this.width = width;
		this.height = height;
		return this;
	}

	/** Not kept: the stand-in map draws ground overlays in the order they were added. */
	public GroundOverlayOptions zIndex(float zIndex) {
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public LatLng getLocation() {
		return location;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
