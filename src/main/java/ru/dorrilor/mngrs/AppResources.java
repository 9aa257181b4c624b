/*
 * Decodes fixed drawable resources into bitmaps through a Resources object stored once by
 * setContext. setContext must run before any getter, because every getter reads the shared static
 * res. Nothing is cached, so each call decodes a fresh Bitmap.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.dorrilor.armecolog.R;

public class AppResources {
	/**
	 * Shared by all getters and stays null until setContext is called.
	 */
	private static Resources res;
	
	static public void setContext(Context appContext){
		res=appContext.getResources();
	}
	static public Bitmap getNoMainPhotoImage() {
		return BitmapFactory.decodeResource(res, R.drawable.no_photo);
	}
	static public Bitmap getConfirmedImage(){
		return BitmapFactory.decodeResource(res, R.drawable.confirmed);
	}
	static public Bitmap getNotConfirmedImage(){
		return BitmapFactory.decodeResource(res, R.drawable.not_confirmed);
	}
	static public Bitmap getUnknownConfirmedImage(){
		return BitmapFactory.decodeResource(res, R.drawable.unknown_confirmed);
	}
	static public Bitmap getArchiveImage() {
		return BitmapFactory.decodeResource(res, R.drawable.archive);
	}
	static public Bitmap getHavePointImage(){
		return BitmapFactory.decodeResource(res, R.drawable.have_point);
	}
	/**
	 * Status 1, 2 and 3 each get their own drawable. Any other value, including 0 or a negative
	 * number, falls through to status_complete.
	 */
	static public Bitmap getStatusImage(int status) {
		Bitmap bm;
		switch (status) {
			case 1:
				bm= BitmapFactory.decodeResource(res, R.drawable.status_new);
				break;
			case 2:
				bm= BitmapFactory.decodeResource(res, R.drawable.status_assigned);
				break;
			case 3:
				bm= BitmapFactory.decodeResource(res, R.drawable.status_support);
				break;
			default:
				bm= BitmapFactory.decodeResource(res, R.drawable.status_complete);
				break;
		}
		return bm;
	}
	
}
