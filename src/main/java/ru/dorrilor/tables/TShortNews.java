/*
 * Caches short-news list entries as raw JSON, tagged with a tab number, a confirmed flag and an
 * archive flag. The tags let getAll filter rows without parsing the JSON. insert stores one
 * JShortNews under a tab. get and getAll rebuild ShortNewsExt objects from the stored JSON,
 * highest news id first.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.jobjects.receivable.collections.JShortNews;

public class TShortNews extends Table {
	public static final String NEWS_ID = "news_id";

    public static final String ASSIGNED_STATUS_TAB = "assigned_status";
    public static final String CONFIRMED = "confirmed";
    public static final String ARCHIVE = "archive";
    public static final String JSON = "json";

    public TShortNews(Database database) {
        super(database);
        table_name = "ShortNews";
        addColumns(
				new Column(NEWS_ID, "integer"),
                new Column(ASSIGNED_STATUS_TAB, "integer"),
                new Column(CONFIRMED, "integer"),
                new Column(ARCHIVE, "integer"),
                new Column(JSON)
        );
    }

    /**
     * Only the JSON column is used to rebuild the entry. An exception from imageLoad is logged and
     * the entry is still returned.
     */
    private ShortNewsExt getShortNewsExt(Cursor c) {
		ShortNewsExt shortNews = new ShortNewsExt();
		String json = c.getString(c.getColumnIndex(JSON));
		shortNews.fillFromDb(json);
		try {
			shortNews.imageLoad();
		} catch (Exception ex) {
			Log.e("TShortNews getShortNewsExt", ex.toString());
		}
        return shortNews;
    }

    /**
     * The archive value is converted with StringToInt before storage so that the numeric <= test
     * in getAll works on it.
     */
    public Long insert(JShortNews t, int assignedStatusTab) {
        Long row_id;
        ContentValues cv = new ContentValues();
		cv.put(NEWS_ID, t.getId());
        cv.put(ASSIGNED_STATUS_TAB, assignedStatusTab);
        cv.put(CONFIRMED, t.getConfirmed());
        cv.put(ARCHIVE, StringToInt(t.getArchive()));
        cv.put(JSON, t.getJson());
        row_id = insert(cv);
        return row_id;
    }

    public List<ShortNewsExt> get(String where_query) {
        List<ShortNewsExt> t = new ArrayList<>();
        Cursor cursor = select(null, where_query, null, null, null, NEWS_ID+" desc", null);
        while (cursor.moveToNext()) {
            t.add(getShortNewsExt(cursor));
        }
        cursor.close();
        return t;
    }

    // confirmed == -1 means any confirmation state
    public List<ShortNewsExt> getAll(int assignedStatusTab, int confirmed, boolean isArchive) {
        String whereQuery;
        // ARCHIVE is compared with <=, not =: when isArchive is false, only rows with archive up
        // to 0 match, and when true both 0 and 1 match. For example, getAll(2, -1, true) builds
        // "assigned_status=2 and archive<=1".
        if (confirmed == -1)
            whereQuery = String.format("%s=%s and %s<=%s", ASSIGNED_STATUS_TAB, assignedStatusTab, ARCHIVE, boolToInt(isArchive));
        else
		    whereQuery = String.format("%s=%s and %s=%s and %s<=%s", ASSIGNED_STATUS_TAB, assignedStatusTab, CONFIRMED, confirmed, ARCHIVE, boolToInt(isArchive));
        return get(whereQuery);
    }

    public void deleteAll() {
        delete(null);
    }

    /**
     * Clears only the entries cached for one tab.
     */
    public void deleteAll(int assignedStatusTab) {
        delete(String.format("%s=%s", ASSIGNED_STATUS_TAB, assignedStatusTab));
    }
}
