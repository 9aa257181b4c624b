/*
 * Decodes image files downsampled to a requested size and scales in-memory bitmaps down to fit a
 * requested box. shrinkBitmap first reads only the image bounds. It then uses
 * calculateInSampleSize to pick a power-free integer sample factor and decodes the pixels with it,
 * while scale resizes an already decoded bitmap.
 */
package ru.dorrilor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapDecoder {

    /**
     * Returns null for a null path or when decoding fails, logging a warning in both cases.
     */
    public static Bitmap shrinkBitmap(String file, int width, int height) {
    	Bitmap res;
        if (file == null) {
        	Log.w("shrinkBitmap argument error","file is null");
        	res=null;
        } else {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();  
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, and the
        // returned bitmap is discarded.
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
 
        // The Options object carries the measured size into calculateInSampleSize, so the bounds
        // pass must run first.
        bmpFactoryOptions.inSampleSize = calculateInSampleSize (bmpFactoryOptions, width , height);
        bmpFactoryOptions.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions); 
        
        if (bitmap==null){
        	Log.w("shrinkBitmap finished","res Bitmap is null "+",file="+file);
        }else {
        	Log.i("shrinkBitmap complete",String.format("[%s*%s] file=%s ",bitmap.getWidth(),bitmap.getHeight(),file));
        }
        res=  bitmap;
        
        }
        return res;
    }
 
    /**
     * Chooses the factor from the larger side ratio, rounded, and then raises it until the decoded
     * pixel count is at most twice the requested area. For example, 1450x1450 with 1000x1000
     * requested rounds 1.45 to 1. Since 2,102,500 is greater than 2,000,000, the loop steps to 2,
     * giving 525,625 pixels.
     */
    private static int calculateInSampleSize(                
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both requested dimensions keeps a factor of 1.
        if (width > reqWidth || height > reqHeight) {
            // Calculate ratios of height and width to requested height and width
            // The largest ratio will be used to keep aspect ratio
            double wAspectRatio = (double)width / (double)reqWidth;
            double hAspectRatio = (double)height / (double)reqHeight;
            if(wAspectRatio>hAspectRatio)
                inSampleSize = Math.round((float)width / (float)reqWidth);
            else
                inSampleSize = Math.round((float)height / (float)reqHeight);
 
            // try to fit total pixels less than req*2
            float totalPixels = width * height;
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
 
            // The loop stops at the first factor whose squared value brings the pixel count under
            // the cap.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        
        Log.i("shrinkBitmap calculateInSampleSize",
        		String.format("W*H: original %s*%s(req from %s*%s to %s*%s) inSampleSize=%s",
        				width,height,
        				reqWidth, reqHeight,
        				reqWidth*2, reqHeight*2,
        				inSampleSize
        				));
 
        return inSampleSize;
    }
 
    /**
     * Shrinks by the smaller of the two side ratios, so the result still covers the requested box.
     * For example, 1920x1080 to 640x480 gives ratios 3 and 2.25, so 2.25 is used and the result is
     * 853x480.
     */
    public static Bitmap scale(Bitmap videoThumbnail,int reqWidth,int reqHeight)
    {
        int w = videoThumbnail.getWidth();
        int h = videoThumbnail.getHeight();
        
        double to_scale = Math.min((w*1.0/(1.0*reqWidth)), (h*1.0/(1.0*reqHeight)) );
       
        // If either side is already at or below its requested size, the ratio is 1 or less and the
        // same bitmap is returned unscaled.
        if(to_scale>1.0)
        {
        	// The false filter flag scales without bilinear filtering.
        	videoThumbnail = Bitmap.createScaledBitmap(
        								videoThumbnail,
        								(int)(w*1.0/(1.0*to_scale)),
        								(int)(h*1.0/(1.0*to_scale)),
        								false);
        	
        	 Log.i("video thumbnail",String.format("(%s)scaled result w*h: %s*%s req w*h: %s*%s",
        			 to_scale,videoThumbnail.getWidth(),videoThumbnail.getHeight(),reqWidth,reqHeight));
        }else {
        	Log.i("video thumbnail","videoThumbnail not scaled. scale value="+to_scale);
        }
         
        return videoThumbnail;
    }
}
