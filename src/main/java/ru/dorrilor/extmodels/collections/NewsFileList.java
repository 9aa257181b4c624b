/*
 * Downloads the file list of one news item and builds a NewsFile for each JSON entry, fetching
 * each file as it is parsed. The server response is kept in j for getJSONObject. fillFromDb
 * replays the same parsing on a stored JSON string, which must hold the array under getInnerTag().
 */
package ru.dorrilor.extmodels.collections;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JNewsFileList;
import ru.dorrilor.server.RestServer;

public class NewsFileList extends JNewsFileList
{
	int departmentId;
	JSONObject j;

	public NewsFileList( int departmentId, int newsId )
	{
		super( newsId );
		this.departmentId = departmentId;
	}

	@Override
	protected NewsFile createNewItem()
	{
		return new NewsFile( departmentId, newsId );
	}

	@SuppressWarnings( "unchecked" )
	public List< NewsFile > getItems()
	{
		return (List< NewsFile >)super.getItems();
	}

	public JSONObject getJSONObject()
	{
		return j;
	}

	@Override
	protected boolean fillDataFromServer( RestServer server ) throws Exception
	{
		j = server.requestGet( getRestPath() ).getData( null );

		return fillFromJSONObject( j );
	}

	private boolean fillFromJSONObject( JSONObject jList ) throws JSONException, Exception
	{
		JSONArray arr = jList.getJSONArray( getInnerTag() );

		if( arr != null )
		{
			NewsFile newItem;

			for( int i = 0; i < arr.length(); i++ )
			{
				// Items are created, parsed, post-processed and only then added. An exception
				// thrown while fetching one file ends the loop and keeps the items added before
				// it.
				newItem = createNewItem();

				newItem.fillWithJsonData( arr.getJSONObject( i ) );
				newItem.someWorkAfterFillWithJsonData();
				items.add( newItem );
			}

			return true;
		}

		return false;
	}

	public void fillFromDb( String dbData ) throws JSONException, Exception
	{
		// Adds to any existing items rather than replacing them. The boolean result of parsing is
		// discarded.
		fillFromJSONObject( new JSONObject( dbData ) );
	}
}
