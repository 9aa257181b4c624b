/*
 * Downloads one URL into a directory over HttpURLConnection. download() returns the written File
 * or null, and on null leaves the reason in errorText for the caller.
 */
package ru.dorrilor.mngrs;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Скачивает файл по url в папку кеша под его именем на сервере. Runs on the calling thread.
 */
public class FileDownloader {
	private URL url;
	private File directory;
	public String errorText = "";

	public FileDownloader(URL url, File directory) {
		this.url = url;
		this.directory = directory;
	}

	/**
	 * Returns the downloaded file, or null with errorText set. A failed download leaves no file
	 * behind, so the cache never holds part of one.
	 */
	public File download() {
		String path = url.getPath();
		// The name is the last path segment, e.g. /files/2/photo.jpg gives photo.jpg; an existing
		// file of that name is overwritten.
		File file = new File(directory, path.substring(path.lastIndexOf('/') + 1));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// Any status but 200, other 2xx codes included, counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorText = String.format("ResponseCode %s(%s) url %s", connection.getResponseCode(), connection.getResponseMessage(), url);
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[8 * 1024];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} finally {
				out.close();
				in.close();
			}
			Log.i("FileDownloader complete", file.getAbsolutePath());
			return file;
		} catch (Exception e) {
			Log.w("FileDownloader error", e.toString());
			errorText = e.toString();
			file.delete();
			return null;
		} finally {
			// Runs on every path, the early non-200 return included.
			if (connection != null)
				connection.disconnect();
		}
	}
}
