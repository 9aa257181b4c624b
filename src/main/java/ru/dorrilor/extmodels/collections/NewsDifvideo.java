/*
 * One video attachment of a news item. Once its JSON fields are filled, a server file name is
 * built from the department id, news id, item number and extension, and the file is fetched into a
 * per-news cache folder. getMediaItem later points at that cached copy.
 * someWorkAfterFillWithJsonData has to run before getMediaItem, since fileNameOnServer is null
 * until then.
 */
package ru.dorrilor.extmodels.collections;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JNewsDifvideo;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsDifvideo extends JNewsDifvideo implements IMedia
{
	private String saveCacheDir;
	private String fileNameOnServer;

	protected int departmentId;
	protected int newsId;

	public NewsDifvideo( int _departmentId, int _newsId )
	{
		departmentId = _departmentId;
		newsId = _newsId;

		// Example: newsId 15 gives "/news_media/15/". This is the same folder the photo, sound and
		// file attachments of that news use, and the distinct name prefixes keep them apart.
		saveCacheDir = String.format( "%s%s/", "/news_media/", newsId );
	}

	@Override
	// приходит extension и num, надо получить path
	protected void someWorkAfterFillWithJsonData() throws Exception
	{
		fileNameOnServer = getFilePath( departmentId, newsId, num, extension );
		// видео как видео
		// так же как и аудио сохраняем кеш в память телефона
		AppServerFiles.getFile( "/department_files/video/", fileNameOnServer, saveCacheDir );
	}

	private String getFilePath( int departmentId, int newsId, int num, String ext )
	{
		// Example: department 3, news 15, num 2 and extension mp4 give "difvideo_3_15_2.mp4".
		return String.format( "difvideo_%s_%s_%s.%s", departmentId, newsId, num, ext );
	}

	
	@Override
	public MediaItem getMediaItem( int reqWidth, int reqHeight )
	{
		String path = new File( CacheFiles.getDirectory( saveCacheDir ), fileNameOnServer ).getAbsolutePath();
		
		MediaItem mi;
		
		// 3gp clips become media type 1 with no caption. Any other extension is type 4 and carries
		// the item's name as its text.
		if( extension.equals( "3gp" ) )
			mi = new MediaItem( path, 1, reqWidth, reqHeight );
		else 
		{
			mi = new MediaItem( path, 4, reqWidth, reqHeight );
			mi.setTextName(name);
		}
		return mi;
	}
	
	@Override
	protected void fillWithJsonData( JSONObject jData ) throws JSONException
	{
		super.fillWithJsonData( jData );
	}
}
