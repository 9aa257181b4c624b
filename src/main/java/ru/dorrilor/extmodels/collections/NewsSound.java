/*
 * One audio attachment of a news item. After the JSON fields are filled, the server file name is
 * built from the department id, news id, item number and extension, and the file is fetched into
 * the news item's cache folder. getMediaItem then describes the cached copy as media type 0 with
 * the item's name. The fill step has to come first, because fileNameOnServer is null until then.
 */
package ru.dorrilor.extmodels.collections;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JNewsSound;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsSound extends JNewsSound implements IMedia
{
	private String saveCacheDir;

	private String fileNameOnServer;

	protected int departmentId;
	protected int newsId;

	public NewsSound( int _departmentId, int _newsId )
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
		// аудио как аудио
		// то есть - сохраняем кеш в память телефона
		AppServerFiles.getFile( "/department_files/sounds/", fileNameOnServer, saveCacheDir );
	}

	private String getFilePath( int departmentId, int newsId, int num, String ext )
	{
		// Example: department 3, news 15, num 0 and extension mp3 give "sounds_3_15_0.mp3".
		return String.format( "sounds_%s_%s_%s.%s", departmentId, newsId, num, ext );
	}

	@Override
	public MediaItem getMediaItem( int reqWidth, int reqHeight )
	{
		// The path is rebuilt from the cache folder on each call, so it names a file only after
		// the download in someWorkAfterFillWithJsonData has stored it.
		String path = new File( CacheFiles.getDirectory( saveCacheDir ), fileNameOnServer ).getAbsolutePath();
		MediaItem mi = new MediaItem( path, 0, reqWidth, reqHeight );		
		mi.setTextName(name);
		return mi;
	}
	
	@Override
	protected void fillWithJsonData( JSONObject jData ) throws JSONException
	{
		super.fillWithJsonData( jData );
	}
}
