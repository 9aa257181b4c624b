/*
 * Checks MediaItem, the entry shown in a media gallery, and NewsMedia, which turns a news item's
 * cached files into such entries. The first test makes real files in a temporary folder and shows
 * that the numeric type and the extension decide the thumbnail, MIME type and info text. The
 * second test puts files in the news cache directory, then feeds NewsMedia lists as the server
 * sent them.
 */
package ru.dorrilor.mymodels;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.tools.FileInformation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaItemTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void typeDecidesThumbnailMimeTypeAndInfo() throws Exception {
		File photo = folder.newFile("photo_1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 400 by 300 JPEG, so that decoding and the size shown in the info text can be
		// checked.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Size 0: the gallery is not laid out yet
		MediaItem photoItem = new MediaItem(photo.getPath(), 2, 0, 0);
		assertTrue(photoItem.isPhoto());
		Bitmap thumbnail = photoItem.getImage();
		assertEquals(100, thumbnail.getWidth());
		// A second call returns the same Bitmap object, so the thumbnail is built once and kept.
		assertSame(thumbnail, photoItem.getImage());
		assertEquals("image/jpeg", photoItem.getFileMimeType());
		assertTrue(photoItem.getFileInfo().contains("400*300"));

		// A type 0 item is not a photo, and its image has exactly the requested 80 by 60 size,
		// even though no such file exists.
		MediaItem sound = new MediaItem("/sdcard/rec_1.qqq", 0, 80, 60);
		sound.setTextName("Запись");
		assertFalse(sound.isPhoto());
		assertEquals(80, sound.getImage().getWidth());
		assertEquals(60, sound.getImage().getHeight());
		assertEquals("audio/*", sound.getFileMimeType());
		assertEquals("video/*", new MediaItem("/sdcard/clip.qqq", 4, 80, 80).getFileMimeType());
		assertEquals("*/*", new MediaItem("/sdcard/doc.qqq", 3, 80, 80).getFileMimeType());
		assertEquals("video/mp4", new MediaItem("/sdcard/clip.mp4", 3, 80, 80).getFileMimeType());

		File doc = folder.newFile("files_1.pdf");
		out = new FileOutputStream(doc);
		out.write(new byte[2048]);
		out.close();
		MediaItem file = new MediaItem(doc.getPath(), 3, 80, 80);
		assertEquals("files_1.pdf", file.getFileName());
		// For a non-photo the info text is the size string, a line break, then the extension and
		// its MIME type in brackets.
		assertEquals(FileInformation.getSizeString(2048L) + "\npdf(application/pdf)", file.getFileInfo());
	}

	@Test
	public void cachedNewsMediaBecomeGalleryItemsInListOrder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// CacheFiles needs mounted external storage to hand out the cache directory.
		File dir = CacheFiles.getDirectory("/news_media/15/");
		// The names follow the kind, news id 15, a second id 3 and the number in the list,
		// matching what list() produces below.
		for (String name : new String[] { "photo_3_15_0.jpg", "sounds_3_15_1.mp3", "files_3_15_2.pdf" })
			new File(dir, name).createNewFile();

		// The constructor takes 3 and 15, the same ids that appear in the file names above.
		NewsMedia media = new NewsMedia(3, 15, 200, 200);
		// The video list was saved without a response (null in TNews)
		media.fillFromDb(list("photos", 0, "jpg"), null, list("sounds", 1, "mp3"), list("files", 2, "pdf"));
		List<MediaItem> items = media.getItems();
		assertEquals(3, items.size());
		// Items keep argument order: photo, sound, file; the absent video adds nothing.
		assertEquals(new File(dir, "photo_3_15_0.jpg").getAbsolutePath(), items.get(0).getFilePath());
		assertEquals(2, items.get(0).getFileType());
		assertEquals(0, items.get(1).getFileType());
		assertEquals(3, items.get(2).getFileType());
		// Items from received news cannot be deleted from the gallery.
		assertFalse(items.get(2).canBeDeleted);
	}

	/**
	 * Builds a one-file response under the given tag with id num+1, so number 0 gets id 1.
	 */
	private String list(String tag, int num, String extension) {
		return String.format("{\"res\":1,\"%s\":[{\"id\":%s,\"num\":%s,\"name\":\"n%s\",\"description\":\"\",\"extension\":\"%s\"}]}",
				tag, num + 1, num, num, extension);
	}
}
