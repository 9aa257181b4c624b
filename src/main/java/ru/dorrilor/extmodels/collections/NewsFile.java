/*
 * One generic file attachment of a news item. After the JSON fields are filled, a server file name
 * is built from the department id, news id, item number and extension, and the file is fetched
 * into the news item's cache folder. getMediaItem then refers to the cached copy as media type 3
 * with the item's name. The fill step has to come first, because fileNameOnServer is null until
 * then.
 */
package ru.dorrilor.extmodels.collections;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JNewsFile;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsFile extends JNewsFile implements IMedia
{
	private String saveCacheDir;
	private String fileNameOnServer;

	protected int departmentId;
	protected int newsId;

	public NewsFile( int _departmentId, int _newsId )
	{
		departmentId = _departmentId;
		newsId = _newsId;

		saveCacheDir = String.format( "%s%s/", "/news_media/", newsId );
	}

	@Override
	// приходит extension и num, надо получить path
	protected void someWorkAfterFillWithJsonData() throws Exception
	{
		fileNameOnServer = getFilePath( departmentId, newsId, num, extension );
		// файлы как файлы
		// так же как и аудио сохраняем кеш в память телефона
		AppServerFiles.getFile( "/department_files/dif_files/", fileNameOnServer, saveCacheDir );
	}

	private String getFilePath( int departmentId, int newsId, int num, String ext )
	{
		// Example: department 3, news 15, num 1 and extension pdf give "files_3_15_1.pdf". This
		// name is both the server file and the cached file name.
		return String.format( "files_%s_%s_%s.%s", departmentId, newsId, num, ext );
	}

	@Override
	public MediaItem getMediaItem( int reqWidth, int reqHeight )
	{
		// The path is resolved on each call from the cache folder, so it works only once the
		// download in someWorkAfterFillWithJsonData has placed the file there.
		String path = new File( CacheFiles.getDirectory( saveCacheDir ), fileNameOnServer ).getAbsolutePath();
		MediaItem mi = new MediaItem( path, 3, reqWidth, reqHeight );		
		mi.setTextName(name);
		return mi;
	}
	
	@Override
	protected void fillWithJsonData( JSONObject jData ) throws JSONException
	{
		super.fillWithJsonData( jData );
	}
}
