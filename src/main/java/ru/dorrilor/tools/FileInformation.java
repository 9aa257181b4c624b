/*
 * Builds multi-line human-readable descriptions of local photo and video files: size, resolution,
 * video duration and extension with MIME type. Photo sizes come from a bounds-only BitmapFactory
 * decode, and video properties come from MediaMetadataRetriever, which each helper creates and
 * releases itself. The size, extension and MIME helpers are public and usable on their own.
 */
package ru.dorrilor.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

public class FileInformation {
	public static String getPhotoFileInformation(String filePath){
		return String.format("%s\n%s\n%s",
				getFileSize(filePath),
				getPhotoResolution(filePath),
				getFileExtension(filePath)
				);
	}
	
	/**
	 * Opens the file with a separate MediaMetadataRetriever twice, once for resolution and once
	 * for duration.
	 */
	public static String getVideoFileInformation(String filePath){
		return String.format("%s\n%s\n%s\n%s",
				getFileSize(filePath),
				getVideoResolution(filePath),
				getVideoLength(filePath),
				getFileExtension(filePath)
				);
	}
	
	/**
	 * Metadata duration is in milliseconds. For example, 125000 gives 125 s, so seconds = 125 % 60
	 * = 5 and minutes = 2, producing "2 m 5 s". Minutes are not wrapped into hours.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1) 
	private static Object getVideoLength(String filePath) {

		  //create a instance of the MediaMetadataRetriever and  
		  //set the data source to the given video file
		  MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();  
		  metaRetriever.setDataSource(filePath);  

		  //extract the METADATA_KEY_DURATION, works with API level 10 and further
		  String duration = metaRetriever.  
		    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 
		  // The retriever is released before parsing, so it is freed even if the duration cannot
		  // be parsed.
		  try {
			  metaRetriever.release();
		  } catch (IOException e) {
			  Log.w("FileInformation release", e.toString());
		  }

		  //store the duration to an long variable
		  long dur = Integer.parseInt( duration );  
		  Log.i("duration for video ",dur+" "+filePath);

		  //create a formatted time
		  String seconds = String.valueOf( (dur / 1000) % 60 );
		  String minutes = String.valueOf( dur / (60000 ));

		  return String.format("%s m %s s",minutes,seconds );
		}
	
	private static String getPhotoResolution(String filePath) {
		String res;
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Only the header is read, so no pixel memory is allocated for a full-size photo.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
		int width=bmpFactoryOptions.outWidth;
		int height=bmpFactoryOptions.outHeight;
		res=width+"*"+height;
		return res;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1) 
	private static String getVideoResolution(String filePath) {
		String res;
		 MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		    metaRetriever.setDataSource(filePath);
		    String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		    String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		    try {
		        metaRetriever.release();
		    } catch (IOException e) {
		        Log.w("FileInformation release", e.toString());
		    }
		    // String concatenation turns missing metadata into "null*null" rather than throwing.
		    res=width+"*"+height;
		    return res;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getFileSize(String filePath) {
		// File.length gives 0 for a missing file, which is shown as "0bytes".
		File f = new File(filePath);
	    Long size=f.length();
	    return getSizeString(size);
	}

	/**
	 * Uses 1024-based thresholds, so 1536 gives "1.50 Kb". Sizes of 1 GiB and above fall back to
	 * plain bytes. The decimal separator follows the device's default locale, and a null size
	 * throws on unboxing.
	 */
	public static String getSizeString(Long size) {
	    if (size<(1024)){
			return size+"bytes";
		}else if(size<(1024*1024)){
			return String.format("%.2f Kb",size/1024.0);
		}else if(size<(1024*1024*1024)){
			return String.format("%.2f Mb",size/(1024*1024.0));
		}else{
			return size+"bytes";
		}
	}
	
	  public static String getFileExtension(String filePath)
	  {
	      String type = null;
	      // The path is turned into a file URI first, so getFileExtensionFromUrl can parse it as a
	      // URL.
	      String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString());
	      String mimeType = getMimeType(filePath);
	      // Produces, for example, "jpg(image/jpeg)", or "null" in the parentheses when the MIME
	      // type is unknown.
	      type=String.format("%s(%s)", extension, mimeType);
	      return type;
	  }
	  
	  public static String getMimeType(String filePath)
	  {
	      String type = null;
	      String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString());
	       
	      if (extension != null)
	      {
	          MimeTypeMap mime = MimeTypeMap.getSingleton();
	          // Returns null when the extension has no MIME mapping.
	          type = mime.getMimeTypeFromExtension(extension);
	      }
	       
	      return type;
	  }
	  
	  public static String getFileName(String filePath){
		  // A path without '/' gives lastIndexOf -1, so the whole string is returned.
		  return filePath.substring(filePath.lastIndexOf('/')+1);
	  }
}
