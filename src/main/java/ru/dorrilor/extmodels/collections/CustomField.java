/*
 * Wraps a received custom-field record so it can be kept in the local database as a row id plus
 * one JSON text column. saveToDb hands the object to the CUSTOM_FIELDS table. packToDb writes only
 * the json column, while fillFromDb reads both _id and json back from a row.
 */
package ru.dorrilor.extmodels.collections;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModel;
import ru.dorrilor.jobjects.receivable.collections.JCustomField;
import ru.dorrilor.mymodels.CustomFieldsColumns;

public class CustomField extends JCustomField implements SavableToDbModel, CustomFieldsColumns
{
	long _id;

	public long get_Id()
	{
		return _id;
	}

	public void set_Id( long _id )
	{
		this._id = _id;
	}

	public void fillFromDb( Cursor c )
	{
		_id = c.getLong( c.getColumnIndex( "_id" ) );

		try
		{
			// A stored json value that fails to parse is rethrown unchecked, so a malformed row
			// raises a RuntimeException instead of leaving jsonObject unchanged.
			jsonObject = new JSONObject( c.getString( c.getColumnIndex( "json" ) ) );
		}
		catch ( JSONException e )
		{
			throw new RuntimeException( e );
		}
	}

	public void packToDb( ContentValues cv )
	{
		cv.put( "json", jsonObject.toString() );
	}
	
	@Override
	public void saveToDb()
	{
		MyApp.getInstance().getDatabase().CUSTOM_FIELDS.save( this );
	}
}
