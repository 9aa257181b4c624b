/*
 * Caches statuses per server, with each row tagged by the URL it came from. insertAll writes a
 * list under one URL. The getAll overloads read statuses by URL, one of them keeping only visible
 * statuses. Filter values pass through quote for SQL escaping.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.jobjects.receivable.collections.JStatus;

public class TStatuses extends Table {

	public static final String SERVER_URL = "server_url";

    public static final String ID = "id";
    public static final String NAME = "name";
	public static final String VISIBLE = "visible";

    public TStatuses(Database database) {
        super(database);
        table_name = "Statuses";
        addColumns(
                new Column(SERVER_URL),
                new Column(ID, "integer"),
                new Column(NAME),
                new Column(VISIBLE)
        );
    }

    /**
     * Rebuilds a JStatus from the current row; server_url is not read back.
     */
    private JStatus getStatuse(Cursor c) {
        return new JStatus(
                c.getInt(c.getColumnIndex(ID)),
			    c.getString(c.getColumnIndex(NAME)),
			    c.getString(c.getColumnIndex(VISIBLE))
        );
    }

    public Long insert(String serverUrl, JStatus statuse) {
        Long row_id;
        ContentValues cv = new ContentValues();
        cv.put(SERVER_URL, serverUrl);
		cv.put(ID, statuse.getId());
		cv.put(NAME, statuse.getName());
		cv.put(VISIBLE, statuse.getVisible());
        row_id = insert(cv);
        return row_id;
    }

    public List<JStatus> get(String where_query) {
        List<JStatus> t = new ArrayList<>();
        Cursor cursor = select(where_query);
        while (cursor.moveToNext()) {
            t.add(getStatuse(cursor));
        }
        cursor.close();
        return t;
    }

    /**
     * Returns every status cached for the server, whatever its visible value.
     */
    public List<JStatus> getAll(String serverUrl, boolean isUser) {
        return get(String.format("SERVER_URL=%s",quote(serverUrl)));
    }

	public void deleteAll(String serverUrl) {
        delete(String.format("SERVER_URL=%s",quote(serverUrl)));
    }

    /**
     * Same escaping as in TNewsTypes: the value is wrapped in single quotes with inner quotes
     * doubled, and null becomes the text 'null'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Inserts each status in list order under the same URL.
     */
    public void insertAll(String serverUrl, List<JStatus> statuses) {
        for (JStatus statuse:statuses) {
            insert(serverUrl, statuse);
        }
    }

	// Only statuses marked visible
	public List<JStatus> getAll(String serverUrl) {
		// visible is compared with the text 't', so only rows whose stored value is exactly t
		// match.
		return get(String.format("SERVER_URL=%s and visible='t'",quote(serverUrl)));
	}

	/**
	 * Uses the visible-only overload, so a server whose statuses are all hidden counts as having
	 * no entries.
	 */
	public boolean hasEntries(String serverUrl) {
		return !getAll(serverUrl).isEmpty();
	}

}
