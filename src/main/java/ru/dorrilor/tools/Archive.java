/*
 * Shows an archive marker, setting a label and the archive image from AppResources and hiding the
 * views when archiveSymbol is "f". The second overload does the same for the image alone.
 */
package ru.dorrilor.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dorrilor.mngrs.AppResources;

public class Archive {
	public static void fill(TextView status, ImageView status_image, String archiveSymbol) {
		// Only the exact string "f" hides the views, and a null symbol throws here. Any other
		// value leaves visibility as it was, and the text and image below are set in either case.
		if (archiveSymbol.equals("f")) {
			status.setVisibility(View.GONE);
			status_image.setVisibility(View.GONE);
		}
		String statusName = "В архиве";
		status.setText(statusName);
		status_image.setImageBitmap(AppResources.getArchiveImage());
	}

	public static void fill(ImageView status_image,
			String archiveSymbol) {
		if (archiveSymbol.equals("f")) {
			status_image.setVisibility(View.GONE);
		}
		status_image.setImageBitmap(AppResources.getArchiveImage());
	}
}
