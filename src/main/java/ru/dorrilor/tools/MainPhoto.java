/*
 * Resolves a news item's main photo from the server through AppServerFiles, or falls back to a
 * placeholder image from AppResources. Each lookup has two variants: one addresses the photo by
 * its number in one folder, and the "NewApi" one by the news id plus ".jpg" in another. The
 * download methods only fetch the file and keep nothing.
 */
package ru.dorrilor.tools;

import android.graphics.Bitmap;

import java.io.IOException;

import ru.dorrilor.mngrs.AppResources;
import ru.dorrilor.mngrs.AppServerFiles;

public class MainPhoto {
	/**
	 * Absence is marked by the literal text "null", not a null reference. A null argument throws
	 * NullPointerException.
	 */
	public static boolean haveMainPhoto(String photoNumber){
		return (!photoNumber.equals("null"));
	}
	public static Bitmap getMainPhotoBitmap(String photoNumber) throws IOException{
		Bitmap res;
		if(MainPhoto.haveMainPhoto(photoNumber)){
			String folder= "/department_files/photos/";
			res = AppServerFiles.getImage(folder, photoNumber);    	
		}else{
			res = AppResources.getNoMainPhotoImage();
		}
		return res;
	}
	public static Bitmap getMainPhotoBitmapNewApi(int newsId, String photoNumber) throws IOException{
		Bitmap res;
		// photoNumber only decides whether a photo exists, and the file itself is named after
		// newsId.
		if(MainPhoto.haveMainPhoto(photoNumber)){
			String folder= "/download/newsPhoto/";
			res = AppServerFiles.getImage(folder, newsId+".jpg");    	
		}else{
			res = AppResources.getNoMainPhotoImage();
		}
		return res;
	}
	
	public static void downloadMainPhotoToCache(String photoNumber)
			throws IOException {
		// When there is no photo, nothing is fetched and no placeholder is involved.
		if(MainPhoto.haveMainPhoto(photoNumber)){
			String folder= "/department_files/photos/";
			AppServerFiles.getFile(folder, photoNumber);    	
		}
	}
	public static void downloadMainPhotoToCacheNewApi(int newsId, String photoNumber)
			throws IOException {
		if(MainPhoto.haveMainPhoto(photoNumber)){
			String folder= "/download/newsPhoto/";
			AppServerFiles.getFile(folder, newsId+".jpg");    	
		}
	}	
}
