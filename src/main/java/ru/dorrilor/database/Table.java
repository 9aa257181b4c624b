/*
 * Base class for a single SQLite table. Subclasses set table_name and register their columns with
 * addColumns, and those columns make up the CREATE TABLE statement. The protected select, insert,
 * update and delete methods each open the database through the shared Database helper and log the
 * call. Static and instance helpers store booleans and string arrays in column values.
 */
package ru.dorrilor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class Table {

	protected static final String _ID = "_id";

	protected String table_name;

	protected List<Column> columns = new ArrayList<Column>();

	/**
	 * Each query or write overwrites this with whichever readable or writable handle it opened
	 * last.
	 */
	public SQLiteDatabase db;

	protected Database database;

	public Table(Database database) {
		this.database = database;
	}

	/**
	 * The caller owns the returned cursor and must close it. A null whereClause selects every row.
	 */
	protected Cursor select(String whereClause) {
		db = database.getReadableDatabase();
		Cursor cursor = db.query(table_name, null, whereClause, null, null,
				null, null);
		Log.i("db select " + table_name, "whereClause=" + whereClause);
		return cursor;
	}

	protected Cursor select(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		db = database.getReadableDatabase();
		Cursor cursor = db.query(table_name, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		Log.i("db select " + table_name, "whereClause=" + selection + " "
				+ orderBy);
		return cursor;
	}

	/**
	 * SQLiteDatabase.insert returns -1 when the row could not be inserted.
	 */
	protected Long insert(ContentValues cv) {
		db = database.getWritableDatabase();
		Long id = db.insert(table_name, null, cv);
		Log.i("db insert " + table_name, "id=" + id);
		return id;
	}

	// Возвращает количество обновленных строк
	protected int update(ContentValues cv, String whereClause) {
		db = database.getWritableDatabase();
		int rowsCount = db.update(table_name, cv, whereClause, null);
		Log.i("db update " + table_name, "rowsCount=" + rowsCount
				+ " whereClause=" + whereClause);
		return rowsCount;
	}

	protected int delete(String whereClause) {
		db = database.getWritableDatabase();
		int rowsCount = db.delete(table_name, whereClause, null);
		Log.i("db delete " + table_name, "rowsCount=" + rowsCount
				+ " whereClause=" + whereClause);
		return rowsCount;
	}

	public void addColumns(Column... columns)
	{
		for(Column column:columns)
		{
			this.columns.add(column);
		}
	}
	
	public String getCreateQueryBody()
	{
		// The body always starts with the autoincrement _id key. For example, columns name and
		// count of type INTEGER give "_id integer primary key autoincrement,name text,count
		// integer".
		String body=_ID+" integer primary key autoincrement";
		for(Column column:columns)
		{
			body+=column.getSqlView();
		}
		return body;
	}
	
	protected static int boolToInt(Boolean val) {
		return val ? 1 : 0;
	}

	protected static boolean intToBool(int val) {
		// Only 1 maps to true, so a value of 2 reads as false.
		return val == 1 ? true : false;
	}
	
	public boolean StringToBool(String value)
	{
		// Only the exact string "t" is true. Null and any other text are false.
		return (value!=null && value.equals("t"));
	}
	
	public int StringToInt(String value)
	{
		return boolToInt(StringToBool(value));		
	}
	
	public String boolToString(boolean value)
	{
		return value ? "t" : "f"; 
	}
	
	public String intToString(int value)
	{
		return boolToString(intToBool(value)); 
	}
	
	/**
	 * Joins with commas and no spaces, so {"a","b"} becomes "a,b". A null array gives null.
	 */
	public static String convertArrayToString(String[] array){
	    String str = null;
	    if(array == null)
	    	str = null;
	    else
	    {
	    	str = "";
	    	for (int i = 0;i<array.length; i++) {
		        str+= array[i];
		        if(i<array.length-1) str+=",";
		    }
	    }
	    return str;
	}
	
	public static String[] convertStringToArray(String str){
	    // The text is split on every comma, so an element that held a comma comes back as two
	    // elements.
	    return str == null ? null : str.split(",");
	}

	
	public void onCreate(SQLiteDatabase db) {
		String sql="CREATE TABLE " + table_name + "(" + getCreateQueryBody() + ")";
		db.execSQL(sql);
		Log.i("Create " + table_name, sql);
	}
	
	/**
	 * Drops the table and recreates it empty, whatever the old and new versions are.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
		Log.i("Upgrade " + table_name, "from " + oldVersion + " to " + newVersion);
		onCreate(db);
	}
}
