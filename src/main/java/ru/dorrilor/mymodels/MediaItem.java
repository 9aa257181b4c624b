/*
 * Describes one media file by path and numeric type and produces what a gallery shows for it.
 * getImage builds the thumbnail on first call and caches it in image. getNamedImage is the
 * fallback drawn on a blank bitmap. getFileMimeType, getFileName and getFileInfo read the file
 * through FileInformation, with the type deciding the rest.
 */
package ru.dorrilor.mymodels;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import ru.dorrilor.tools.BitmapDecoder;
import ru.dorrilor.tools.FileInformation;

/**
 * Один медиафайл сообщения или новости с миниатюрой для галереи.<br>
 * Types: 0 audio, 1 video (3gp), 2 photo, 3 other file, 4 video of another format. Media travel as
 * "path,type;" strings, so an item is its path and type.
 */
public class MediaItem {
	/**
	 * Type 3 has no constant and goes to the default branches.
	 */
	private static final int AUDIO = 0, VIDEO = 1, PHOTO = 2, OTHER_VIDEO = 4;
	private static final int DEFAULT_SIZE = 100;

	private String filePath;
	private int fileType;
	private int reqWidth, reqHeight;
	private String textName;
	private Bitmap image;
	/**
	 * Only media added on this device may be removed from the gallery.
	 */
	public boolean canBeDeleted = false;

	/**
	 * A size of 0 or less (a gallery not laid out yet) gives 100.
	 */
	public MediaItem(String filePath, int fileType, int reqWidth, int reqHeight) {
		this.filePath = filePath;
		this.fileType = fileType;
		this.reqWidth = (reqWidth > 0) ? reqWidth : DEFAULT_SIZE;
		this.reqHeight = (reqHeight > 0) ? reqHeight : DEFAULT_SIZE;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public boolean isPhoto() {
		return fileType == PHOTO;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * Made once: a shrunk photo, a video frame, or else a coloured square with the media name.
	 */
	public Bitmap getImage() {
		if (image == null) {
			// OTHER_VIDEO and type 3 skip straight to the named image. So does a photo whose
			// shrinkBitmap result is null, or a video with no frame.
			if (fileType == PHOTO)
				image = BitmapDecoder.shrinkBitmap(filePath, reqWidth, reqHeight);
			else if (fileType == VIDEO) {
				// MINI_KIND asks for the small frame; scale then fits it to the requested size.
				Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
				if (videoThumbnail != null)
					image = BitmapDecoder.scale(videoThumbnail, reqWidth, reqHeight);
			}
			if (image == null)
				image = getNamedImage();
		}
		return image;
	}

	private Bitmap getNamedImage() {
		// Exactly reqWidth by reqHeight, so the fallback tile matches real thumbnails in size.
		Bitmap bitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		switch (fileType) {
		case AUDIO:
			canvas.drawColor(Color.rgb(30, 90, 160));
			break;
		case VIDEO:
		case OTHER_VIDEO:
			canvas.drawColor(Color.rgb(150, 40, 40));
			break;
		case PHOTO:
			canvas.drawColor(Color.GRAY);
			break;
		default:
			canvas.drawColor(Color.rgb(70, 110, 50));
			break;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text scales with the tile: at 100 by 100 it is 12.5 px high, starts 6.25 px from the
		// left and sits on a baseline 50 px down.
		paint.setTextSize(reqHeight / 8f);
		canvas.drawText((textName != null) ? textName : getFileName(), reqWidth / 16f, reqHeight / 2f, paint);
		return bitmap;
	}

	/**
	 * The type decides when the extension is unknown.
	 */
	public String getFileMimeType() {
		String mimeType = FileInformation.getMimeType(filePath);
		if (mimeType == null)
			switch (fileType) {
			case AUDIO:
				mimeType = "audio/*";
				break;
			case VIDEO:
			case OTHER_VIDEO:
				mimeType = "video/*";
				break;
			case PHOTO:
				mimeType = "image/*";
				break;
			default:
				mimeType = "*/*";
				break;
			}
		return mimeType;
	}

	public String getFileName() {
		return FileInformation.getFileName(filePath);
	}

	public String getFileInfo() {
		switch (fileType) {
		case PHOTO:
			return FileInformation.getPhotoFileInformation(filePath);
		case VIDEO:
		case OTHER_VIDEO:
			return FileInformation.getVideoFileInformation(filePath);
		default:
			// Audio and other files get size on one line and extension on the next.
			return FileInformation.getFileSize(filePath) + "\n" + FileInformation.getFileExtension(filePath);
		}
	}
}
