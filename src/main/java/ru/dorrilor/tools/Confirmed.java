/*
 * Maps a confirmation id (0, 1 or 2) to a label from CONFIRMED and to an icon from AppResources.
 * The news overload reads the id from a News object and sets only the icon.
 */
package ru.dorrilor.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dorrilor.extmodels.single.News;
import ru.dorrilor.mngrs.AppResources;

public class Confirmed {
	/**
	 * The array index is the confirmation id, and getConfirmedImage uses the same numbering.
	 */
	public static final String [] CONFIRMED={
		"Не просмотрено",	
		"Утверждено",
		"Не утверждено"};
	public static void fill(TextView confirmed,
			ImageView confirmed_image,
			int confirmedId) {
		
		// An id outside 0 to 2 throws ArrayIndexOutOfBoundsException here, whereas
		// getConfirmedImage would fall back to the unknown image.
		String confirmedText = CONFIRMED[confirmedId];
		confirmed.setText(confirmedText);
		
		confirmed_image.setImageBitmap(getConfirmedImage(confirmedId));
	}
	
	public static void fill(ImageView confirmed_image,
			News news) {
		
		confirmed_image.setImageBitmap(getConfirmedImage(news.getConfirmed()));
	}
	
	public static Bitmap getConfirmedImage(int confirmed){
			Bitmap confirmedImage;
			switch(confirmed){
			case 1:
				confirmedImage=AppResources.getConfirmedImage();
				break;
			case 2:
				confirmedImage=AppResources.getNotConfirmedImage();
				break;
			// Every id other than 1 or 2, including 0, gets the unknown-confirmation image.
			default:
				confirmedImage=AppResources.getUnknownConfirmedImage();
			}
			return confirmedImage;
	}
}
