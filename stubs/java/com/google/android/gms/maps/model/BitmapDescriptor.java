// Stand-in for the Google Maps Android API: BitmapDescriptor, written from this app's callers. An
// image for a marker or ground overlay: a bitmap, or a drawable resource read when it is drawn
// (the factory gets no Context).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/**
	 * Google Maps' BitmapDescriptor has no such public method; here it serves the stub map's
	 * drawing.
	 */
	public Drawable toDrawable(Resources resources) {
		if (bitmap != null)
			return new BitmapDrawable(resources, bitmap);
		return resources.getDrawable(resourceId);
	}
}
