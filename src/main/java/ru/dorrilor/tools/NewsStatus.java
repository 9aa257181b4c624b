/*
 * Fills a news status label with the given name and sets its icon to AppResources' image for the
 * status id. The name and the id are used as passed, without any check.
 */
package ru.dorrilor.tools;

import android.widget.ImageView;
import android.widget.TextView;

import ru.dorrilor.mngrs.AppResources;

public class NewsStatus {
	public static void fill(TextView status, ImageView status_image, int assignedStatusId, String assignedStatusName) {
		status.setText(assignedStatusName);
		status_image.setImageBitmap(AppResources.getStatusImage(assignedStatusId));
	}
}
