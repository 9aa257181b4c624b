/*
 * Keeps the list of servers, each with a URL, a name and a private flag. getAll reads the table
 * through the readable database, private servers first; hasServers and getServersString build on
 * it. Deletion works either by server id or on all public servers.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.jobjects.receivable.collections.JServer;

public class TServers extends Table {

	public static final String URL = "url";
	public static final String NAME = "name";
	public static final String IS_PRIVATE = "is_private";

    /**
     * URL and IS_PRIVATE are declared not null, so a server without a URL cannot be stored.
     */
    public TServers(Database database) {
        super(database);
        table_name = "Servers";
        addColumns(
                new Column(URL, "text not null"),
                new Column(NAME),
                new Column(IS_PRIVATE, "integer not null")
        );
    }

    private JServer getServer(Cursor c) {
        return new JServer(
                c.getInt(c.getColumnIndex(BaseColumns._ID)),
                c.getString(c.getColumnIndex(NAME)),
                c.getString(c.getColumnIndex(URL)),
                intToBool(c.getInt(c.getColumnIndex(IS_PRIVATE)))
        );
    }

    /**
     * Returns whatever Table.insert yields, or null if building or inserting the row throws; the
     * exception is only logged.
     */
    public Long insert(JServer server) {
        Long row_id;
        try {
            ContentValues cv = new ContentValues();
            cv.put(URL, server.getUrl());
            cv.put(NAME, server.getName());
            cv.put(IS_PRIVATE, boolToInt(server.isPrivate()));
            row_id = insert(cv);
        } catch (Exception ex) {
            Log.e("insertEntry", ""+ex);
            row_id = null;
        }
        return row_id;
    }

	public boolean hasServers() {
		return !getAll().isEmpty();
	}

	/**
	 * Keeps getAll's order, so private servers' URLs come first.
	 */
	public List<String> getServersString() {
		List<JServer> servers = getAll();
		List<String> s = new ArrayList<>();
		for (JServer server : servers)
			s.add(server.getUrl());
		return s;
	}

	/**
	 * Queries the database directly instead of through select. Ordering by is_private desc puts
	 * rows with 1 ahead of rows with 0.
	 */
	public List<JServer> getAll() {
		List<JServer> list = new ArrayList<>();
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query(table_name, null, null, null, null, null, "is_private desc");
		while (cursor.moveToNext()) {
			list.add(getServer(cursor));
		}
		cursor.close();
		return list;
	}

	// A null server deletes all rows; an unsaved server (id -1) deletes nothing
	public int delete(JServer server){
		String where_query = null;
		if (server != null) {
			if (server.getId() == -1) {
				return 0;
			}
			// The id becomes the _id condition, so exactly that row is targeted.
			where_query = BaseColumns._ID + "=" + server.getId();
		}
		return delete(where_query);
	}

	/**
	 * Removes rows whose is_private is 0 and keeps the private ones; returns how many rows were
	 * deleted.
	 */
	public int deletePublic() {
		return delete(IS_PRIVATE+"=0");
	}
}
