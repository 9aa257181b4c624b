/*
 * Fetches server files through a local cache. getFile looks in the cache directory first and
 * downloads only when the file is missing there, and the getImage variants decode the resulting
 * file into a Bitmap. The server base URL comes from the current account, and the server path and
 * file name are appended to it as they are, so serverPath has to carry its own slashes, as in
 * "/department_files/news_category/". The category and map-icon helpers only build a path and a
 * file name and go through getImage.
 */
package ru.dorrilor.mngrs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import ru.dorrilor.MyApp;

public class AppServerFiles {
	
	
	/**
	 * Reuses the server path as the cache subdirectory, so the cached copy mirrors the server
	 * layout and CacheFiles helpers can find it under the same path.
	 */
	public static File getFile(String relativePathToDownload, String fileName) throws IOException{
		return getFile(relativePathToDownload, fileName, relativePathToDownload);
	}
	
	public static File getFile(String serverPath, String fileName, String saveToPath) 
			throws MalformedURLException, IOException {
		File file = CacheFiles.getFile(saveToPath, fileName);
		if (file==null){//если файл не был скачан
			String server = MyApp.getInstance().getAccount().getServerURL();
			File photoDirectory = CacheFiles.getDirectory(saveToPath);
			URL urlToImage = new URL(server+serverPath + fileName);
			Log.i("image download",urlToImage.toString());
			FileDownloader fd = new FileDownloader(urlToImage, photoDirectory);
			file = fd.download();
			// A null result from the downloader becomes an IOException carrying its error text, so
			// this method never returns null.
			if (file==null) throw new IOException(fd.errorText);
		}
		return file;
	}
	public static Bitmap getImage(String serverPath, String fileName) throws IOException {
		File imageFile = getFile(serverPath, fileName);
		Bitmap bm=convertFileToBitmap(imageFile);
		return bm;
	}
	
	public static Bitmap getImage(String serverPath, String fileName, String saveToPath) 
			throws IOException{
		File imageFile = getFile(serverPath, fileName, saveToPath);
		Bitmap bitmap = convertFileToBitmap(imageFile);
		return bitmap;
	}

	private static Bitmap convertFileToBitmap(File imageFile) {
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	}
	/**
	 * Возвращает картинку категории
	 * @param id - полученный с сервера
	 * @throws IOException 
	 */
	public static Bitmap getCategoryImage(int id) throws IOException {

		// For id 7 this requests category_7.png, the same name that CacheFiles.getCategory reads
		// from the cache.
		return getImage("/department_files/news_category/", String.format("category_%s.png",id));
	}
	

	/**
	 * Возвращает иконку типа
	 * @param id
	 * @param isDone признак выполнения
	 * @throws IOException 
	 */
	public static Bitmap getMapIcon(int id, boolean isDone) throws IOException{
		String fileNamePattern;
		if (isDone)
			fileNamePattern= "map_icon_done_";
		else 
			fileNamePattern= "map_icon_";
		// For id 3 with isDone true the file is map_icon_done_3.png; with isDone false it is
		// map_icon_3.png.
		return AppServerFiles.getImage("/department_files/department_icons/", String.format(fileNamePattern+"%s.png",id) );
	}
}
