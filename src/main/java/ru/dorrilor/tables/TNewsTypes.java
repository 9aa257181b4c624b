/*
 * Caches news types per server. Each row carries the URL of the server it came from, so several
 * servers' types share one table. insertAll writes a list under one URL; getAll and
 * deleteAll(serverUrl) filter on that URL, and getNewsTypeByName filters on both URL and name.
 * Every value in these filters passes through quote.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.jobjects.receivable.collections.JNewsType;

public class TNewsTypes extends Table {

	public static final String SERVER_URL = "server_url";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ICON = "icon";
	public static final String ICON3D = "icon3d";
    public static final String MAP_ICON = "map_icon";
	public static final String MAP_ICON_HIGHLIGHT = "map_icon_highlight";
	public static final String DEFAULT_TYPE = "default_type";

    public TNewsTypes(Database database) {
        super(database);
        table_name = "NewsTypes";
        addColumns(
                new Column(SERVER_URL),
                new Column(ID, "integer not null"),
                new Column(NAME, "text not null"),
                new Column(ICON),
                new Column(ICON3D),
                new Column(MAP_ICON),
                new Column(MAP_ICON_HIGHLIGHT),
                new Column(DEFAULT_TYPE)
        );
    }

    /**
     * Rebuilds a JNewsType from the current row; the server_url column is not read back.
     */
    private JNewsType getNewsType(Cursor c) {
        return new JNewsType(
                c.getInt(c.getColumnIndex(ID)),
			    c.getString(c.getColumnIndex(NAME)),
			    c.getString(c.getColumnIndex(ICON)),
				c.getString(c.getColumnIndex(ICON3D)),
			    c.getString(c.getColumnIndex(MAP_ICON)),
				c.getString(c.getColumnIndex(MAP_ICON_HIGHLIGHT)),
				c.getString(c.getColumnIndex(DEFAULT_TYPE))
        );
    }

    public List<JNewsType> getAll(String serverUrl) {
        // The column is written in upper case; SQLite column names are case-insensitive, so it
        // still matches server_url.
        return get(String.format("SERVER_URL=%s",quote(serverUrl)));
    }

    private static String quote(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, so it's
        // becomes 'it''s'. String.valueOf turns null into the text null, so a null URL is compared
        // with the string 'null' rather than SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * where_query is a raw condition, and null returns every row. No ordering is requested.
     */
    public List<JNewsType> get(String where_query) {
        List<JNewsType> newsTypes = new ArrayList<>();
        Cursor cursor = select(where_query);
        while (cursor.moveToNext()) {
            newsTypes.add(getNewsType(cursor));
        }
        cursor.close();
        return newsTypes;
    }

    public void deleteAll() {
        delete(null);
    }

    /**
     * Removes only the rows cached for this server, leaving other servers' types.
     */
    public void deleteAll(String serverUrl) {
        delete(String.format("SERVER_URL=%s",quote(serverUrl)));
    }


    /**
     * Inserts each type in list order under the same URL. A failing insert is logged inside insert
     * and the loop moves on, so a partial list can be stored.
     */
    public void insertAll(String serverUrl, List<JNewsType> news_types) {
        for (JNewsType news_type:news_types) {
            insert(serverUrl, news_type);
        }
    }

    /**
     * Any exception while building or inserting the row is logged and turned into a null return
     * instead of being thrown.
     */
    private Long insert(String serverUrl, JNewsType news_type) {
        Long row_id;
        try {
            ContentValues cv = new ContentValues();
            cv.put(SERVER_URL, serverUrl);
			cv.put(ID, news_type.getId());
			cv.put(NAME, news_type.getName());
			cv.put(ICON, news_type.getIcon());
			cv.put(ICON3D, news_type.getIcon3d());
			cv.put(MAP_ICON, news_type.getMapIcon());
			cv.put(MAP_ICON_HIGHLIGHT, news_type.getMapIconHighlight());
			cv.put(DEFAULT_TYPE, news_type.getDefaultType());
            row_id = insert(cv);
        } catch (Exception ex) {
            Log.e("insertEntry", ""+ex);
            row_id = null;
        }
        return row_id;
    }

	/**
	 * Never returns null: when no row matches, the result is a default-constructed JNewsType. If
	 * several rows match, the first the cursor returns is used.
	 */
	public JNewsType getNewsTypeByName(String serverUrl, String name) {
		JNewsType nt = new JNewsType();
		Cursor cursor = select(String.format("%s=%s and %s=%s", SERVER_URL, quote(serverUrl), NAME, quote(name)));
		if (cursor.moveToFirst()) {
			nt = getNewsType(cursor);
		}
		cursor.close();
        return nt;
	}

	/**
	 * Loads the full list for the URL only to test whether it is empty.
	 */
	public boolean hasEntries(String serverUrl) {
		return !getAll(serverUrl).isEmpty();
	}

}
