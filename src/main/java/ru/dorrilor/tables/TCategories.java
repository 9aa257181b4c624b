/*
 * Caches the categories received from each server in the Categories table and tags every row with
 * the URL it came from. Listing, name lookup and deletion are scoped by that URL, except the
 * argument-free deleteAll and get, which takes a raw where clause. insertAll writes rows one at a
 * time and continues past a row whose insert throws.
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
import ru.dorrilor.jobjects.receivable.collections.JCategory;

public class TCategories extends Table {

    public static final String SERVER_URL = "server_url";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String IMPORTANT = "order_important";

    public TCategories(Database db) {
        super(db);
        table_name = "Categories";
        addColumns(
                new Column(SERVER_URL),
                new Column(ID, "integer not null"),
                new Column(NAME, "text not null"),
                new Column(ICON, "text not null"),
                new Column(IMPORTANT, "integer not null")
        );

    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private JCategory getCategory(Cursor c) {
        return new JCategory(
                c.getInt(c.getColumnIndex(ID)),
                c.getString(c.getColumnIndex(NAME)),
                c.getString(c.getColumnIndex(ICON)),
                c.getInt(c.getColumnIndex(IMPORTANT)));
    }

    public List<JCategory> getAll(String serverUrl) {
        // SERVER_URL is written in upper case while the column is server_url. They match because
        // SQLite compares identifiers case-insensitively.
        return get(String.format("SERVER_URL='%s'", escape(serverUrl)));
    }

    /**
     * The where clause is used exactly as given, so callers must escape any values they embed in
     * it.
     */
    public List<JCategory> get(String whereClause) {
        List<JCategory> categories = new ArrayList<JCategory>();
        Cursor cursor =
                select(whereClause);
        while (cursor.moveToNext()) {
            categories.add(getCategory(cursor));
        }
        cursor.close();
        return categories;
    }

    public void deleteAll() {
        super.delete(null);
    }

    public void deleteAll(String serverUrl) {
        super.delete(String.format("SERVER_URL='%s'", escape(serverUrl)));
    }

    public void insertAll(String serverUrl, List<JCategory> arr) {
        for (JCategory jData : arr) {
            insert(serverUrl, jData);
        }
    }

    /**
     * Overloads the inherited insert(ContentValues). Exceptions are logged and turned into a null
     * id, so insertAll moves on to the next category.
     */
    private Long insert(String serverUrl, JCategory jData) {
        Long newRowId;
        try {
            ContentValues cv = new ContentValues();
            cv.put(SERVER_URL, serverUrl);
            cv.put(ID, jData.getId());
            cv.put(NAME, jData.getName());
            cv.put(IMPORTANT, jData.getOrderImportant());
            cv.put(ICON, jData.getIcon());
            newRowId = insert(cv);
        } catch (Exception e) {
            newRowId = null;
            Log.e("insertEntry", "" + e.toString());
        }
        return newRowId;
    }

    public JCategory getCategoryByName(String serverUrl, String categoryName) {
        JCategory nc = null;
        // If several categories on one server share a name, the first row returned is used.
        Cursor cursor = select(String.format("%s='%s' and %s='%s'", SERVER_URL, escape(serverUrl), NAME, escape(categoryName)));
        if (cursor.moveToFirst())
            nc = getCategory(cursor);
        cursor.close();
        return nc;
    }

    public boolean hasEntries(String serverUrl) {
        // Loads and maps every category for the server only to test whether the list is empty.
        List<JCategory> all = getAll(serverUrl);
        return !all.isEmpty();
    }
}
