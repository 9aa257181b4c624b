/*
 * Holds only the per-file record: DownloadingFile is an Observable carrying a status code and the
 * resulting file.
 */
package ru.dorrilor.mngrs;

import java.io.File;
import java.util.Observable;

/**
 * Очередь скачивания файлов, по образцу UploadingFileQueue.
 */
public class FileDownloaderQueue {

	/**
	 * One file of the queue. Observers read its status: 2 downloading (the data is the Double
	 * percent), 4 complete (getFile gives the file), 6 error.
	 */
	public static class DownloadingFile extends Observable {
		/**
		 * Package-private, so only code in ru.dorrilor.mngrs can set it.
		 */
		int status;
		File file;

		public int getStatus() {
			return status;
		}

		public File getFile() {
			return file;
		}
	}
}
