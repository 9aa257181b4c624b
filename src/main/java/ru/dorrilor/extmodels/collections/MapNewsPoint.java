/*
 * News item shaped for a map. After its JSON is parsed, it formats the date and fetches a marker
 * icon for its news type and assigned status. When the item has coordinates, it also builds
 * MarkerOptions at lat/lon with its title and text. The marker field is left null here, and
 * MapNewsPointList matches tapped markers against it.
 */
package ru.dorrilor.extmodels.collections;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.tools.NewsDate;

public class MapNewsPoint extends ShortNewsExt
{
	protected Bitmap mapMarkerIcon;
	/**
	 * Stays null for items without coordinates, because it is only built when hasPoint is set.
	 */
	public MarkerOptions markerOptions = null;
	public Marker marker = null;

	public Bitmap getMapMarkerIcon()
	{
		return mapMarkerIcon;
	}

	@Override
	protected void someWorkAfterFillWithJsonData() throws Exception
	{
		formattedNewsDateString = NewsDate.getFormattedNewsDateString( getNewsDate() );

		try
		{
			// Assigned status 4 selects the alternate icon. If fetching fails, the point still
			// gets MarkerOptions, only without a custom icon.
			mapMarkerIcon = AppServerFiles.getMapIcon( getNewsTypeId(), getAssignedStatus() == 4 );
		}
		catch( Exception e )
		{
			Log.w( "MapNewsPoint getMapIcon exception", e.getMessage() );
		}

		if( hasPoint )
		{
			markerOptions = new MarkerOptions().position( new LatLng( lat, lon ) ).title( title ).snippet( text );

			if( mapMarkerIcon != null )
				markerOptions.icon( BitmapDescriptorFactory.fromBitmap( mapMarkerIcon ) );
		}
	}

	@Override
	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lon;
	}
}
