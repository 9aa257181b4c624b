/*
 * One photo attachment of a news item. After the JSON fields are filled, the photo's server name
 * is built from the department id, news id, item number and extension, and the image is fetched
 * into the news item's cache folder through getImage. getPhotoCacheFile and getMediaItem both
 * point at that cached file. Both therefore depend on someWorkAfterFillWithJsonData having run
 * first.
 */
package ru.dorrilor.extmodels.collections;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JNewsPhoto;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsPhoto extends JNewsPhoto implements IMedia
{
	private String saveCacheDir;
	private String fileNameOnServer;

	protected int departmentId;
	protected int newsId;

	public NewsPhoto( int _departmentId, int _newsId )
	{
		departmentId = _departmentId;
		newsId = _newsId;

		saveCacheDir = String.format( "%s%s/", "/news_media/", newsId );
	}

	@Override
	// приходит extension и num, надо получить path
	protected void someWorkAfterFillWithJsonData() throws Exception
	{
		fileNameOnServer = getPhotoPath( departmentId, newsId, num, extension );
		AppServerFiles.getImage( "/department_files/photos/", fileNameOnServer, saveCacheDir );
	}

	private String getPhotoPath( int departmentId, int newsId, int num, String ext )
	{
		// Example: department 3, news 15, num 4 and extension jpg give "photo_3_15_4.jpg".
		return String.format( "photo_%s_%s_%s.%s", departmentId, newsId, num, ext );
	}

	public File getPhotoCacheFile()
	{
		return new File( CacheFiles.getDirectory( saveCacheDir ), fileNameOnServer );
	}
	
	@Override
	public MediaItem getMediaItem( int reqWidth, int reqHeight )
	{
		String path = new File( CacheFiles.getDirectory( saveCacheDir ), fileNameOnServer ).getAbsolutePath();
		// Photos become media type 2 and, unlike the other attachment kinds, get no text name.
		MediaItem mi = new MediaItem( path, 2, reqWidth, reqHeight );		
		
		return mi;
	}

	@Override
	protected void fillWithJsonData( JSONObject jData ) throws JSONException
	{
		super.fillWithJsonData( jData );
	}
}
