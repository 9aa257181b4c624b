/*
 * Loads news points for the map from the server, always in online mode, asking for 100 items per
 * request. downloadMapPoints repeats the parent's paging step without writing anything to the
 * local database. It moves the page into lastItems and advances lastID to the last item's id.
 * Items are created as MapNewsPoint, so lastItems can be cast back for the map.
 */
package ru.dorrilor.extmodels.collections;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.json.ParsingJson;

public class MapNewsPointList extends LazyShortNewsExtList
{

	public MapNewsPointList()
	{
		super( true );
	}

	@Override
	protected ParsingJson createNewItem()
	{
		return new MapNewsPoint();
	}

	public boolean downloadMapPoints() throws Exception
	{
		Boolean state = super.fillDataFromServer();

		List< ShortNewsExt > list = getItems();
		lastItems.clear();
		lastItems.addAll( list );
		list.clear();

		if( lastItems.size() != 0 )
			lastID = lastItems.get( lastItems.size() - 1 ).getId();// получаем номер последней новости

		return state;
	}

	@Override
	protected int getAmountOfNews()
	{
		// A fixed count replaces the parent's scheme of 7 items on the first page and 40
		// afterwards.
		return 100;
	}
	
	public List< MapNewsPoint > getLastDownloadedItemsMap()
	{
		List< MapNewsPoint > list = new ArrayList< MapNewsPoint >();

		for( ShortNewsExt item : lastItems )
			list.add( (MapNewsPoint)item );

		return list;
	}

	public MapNewsPoint getItem( Marker mark )
	{
		List< MapNewsPoint > list = getLastDownloadedItemsMap();

		for( MapNewsPoint item : list )
			if( item.hasPoint && item.marker.equals( mark ) )
				return item;

		return null;
	}
}
