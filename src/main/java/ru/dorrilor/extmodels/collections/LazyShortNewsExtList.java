package ru.dorrilor.extmodels.collections;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.jobjects.receivable.collections.JShortNewsList;
import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.tables.TShortNews;

/**
 * Pages short news after the last seen id. When online it reads from the server and writes each
 * page to the local table; when offline it reads from the local table.
 */
public class LazyShortNewsExtList extends JShortNewsList
{
	protected List< ShortNewsExt > lastItems = new ArrayList< ShortNewsExt >();
	protected int lastID = 0;
	private static final int AMOUNT_OF_NEWS = 40;
	private static final int AMOUNT_OF_NEWS_FAST = 7;
	private Filter filter = new Filter();
	boolean netStatus;

	public LazyShortNewsExtList( boolean online )
	{
		this.netStatus = online;
	}
	
	public Filter getFilter()
	{
		return filter;
	}
	
	/**
	 * Query options for the server path. onlyStatus is a comma-separated list built by setStatus,
	 * so setStatus(2, 4) gives "2,4".
	 */
	public class Filter
	{
		public int confirmedType = -1;
		public boolean withAssigned = true;
		public boolean withClosed = true;
		public boolean withArchive = false;
		public boolean onleMy = false;
		private String onlyStatus = "";

		public void setStatus( int... status )
		{
			onlyStatus = "";
			for( int s : status )
				onlyStatus += s + ",";

			if( !onlyStatus.equals( "" ) )
				onlyStatus = onlyStatus.substring( 0, onlyStatus.length() - 1 );
		}

		public String getStatus()
		{
			return onlyStatus;
		}
	}

	@Override
	protected ParsingJson createNewItem()
	{
		return new ShortNewsExt();
	}

	@Override
	public List< ShortNewsExt > getItems()
	{
		return (List< ShortNewsExt >)super.getItems();
	}

	/**
	 * lastID == 0 marks the first page, so the local rows for this status are deleted before the
	 * new page is written.
	 */
	public boolean getNextNews() throws Exception
	{
		Boolean fillSuccessfull;
		if( netStatus )
		{
			// берем данные с с сервера
			fillSuccessfull = fillDataFromServer();

			// пишем на внутреннюю локальную базу
			dumpDownloadedDataToDb(lastID == 0);
		}
		else
		{
			// берем данные с локальной базы
			// The local table gives all its rows at once, straight into lastItems.
			lastItems.clear();
			return fillDataFromDb();
		}

		// Moves the server's page into lastItems and empties the item list so the next page starts
		// fresh. lastID advances only when the page is non-empty.
		List< ShortNewsExt > list = getItems();
		lastItems.clear();
		lastItems.addAll( list );
		list.clear();

		if( lastItems.size() != 0 )
			lastID = lastItems.get( lastItems.size() - 1 ).getId();// получаем номер последней новости

		return fillSuccessfull;
	}

	/**
	 * An empty status filter is stored and deleted under status 0 ("Все"), or -1 for "Мои".
	 */
	private void dumpDownloadedDataToDb( boolean deleteOldData )
	{
		int assignedStatus;
		if( filter.onlyStatus.equals( "" ) )
			assignedStatus = filter.onleMy ? -1 : 0;
		else if( filter.onlyStatus.contains( "," ) )
			// A list of statuses has no cache slot of its own, so its pages are not cached.
			return;
		else
			assignedStatus = Integer.parseInt( filter.onlyStatus );
		
		TShortNews table = MyApp.getInstance().getDatabase().SHORT_NEWS;
		
		if( deleteOldData )
			table.deleteAll( assignedStatus );
		for( ShortNewsExt item : getItems() )
			table.insert( item, assignedStatus );
	}

	public Boolean fillDataFromDb()
	{
		int assignedStatus;
		if( filter.onlyStatus.equals( "" ) )
			assignedStatus = filter.onleMy ? -1 : 0;
		else if( filter.onlyStatus.contains( "," ) )
			// Nothing is cached for a list of statuses.
			return true;
		else
			assignedStatus = Integer.parseInt( filter.onlyStatus );
		
		TShortNews table = MyApp.getInstance().getDatabase().SHORT_NEWS;
		lastItems.addAll( table.getAll( assignedStatus, filter.confirmedType, filter.withArchive ) );		
		return true;
	}

	public List< ShortNewsExt > getLastDownloadedItems()
	{
		return lastItems;
	}

	/**
	 * With lastID 0, confirmedType 2 and the default filter, this gives
	 * "<base>/listAfterId/0/7/2?withAssigned=true&withClosed=true&".
	 */
	@Override
	public String getRestPath()
	{
		int itemCount = getAmountOfNews();
		String s = String.format( "%s/listAfterId/%s/%s", super.getRestPath(), lastID, itemCount );

		if( filter.confirmedType != -1 )
			s = String.format( s + "/%s", filter.confirmedType );
		
		String param = "";
		if( filter.withAssigned )
			param += "withAssigned=true&";
		if( filter.withClosed )
			param += "withClosed=true&";
		if( filter.withArchive )
			param += "withArchive=true&";
		if( filter.onleMy )
			param += "onlyMy=true&";
		if(!filter.onlyStatus.equals( "" ))
			param += "onlyStatus="+filter.onlyStatus;
		
		if(!param.equals( "" ))
			s += "?" + param;
		
		return s;
	}

	/**
	 * The first page is smaller (7) than later pages (40).
	 */
	protected int getAmountOfNews()
	{
		return lastID == 0 ? AMOUNT_OF_NEWS_FAST : AMOUNT_OF_NEWS;
	}
}
