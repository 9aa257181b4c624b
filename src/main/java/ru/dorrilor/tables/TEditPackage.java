/*
 * Queues local edits of news items in the EditPackages table until they are sent. Each row holds
 * the edit serialised as JSON, plus custom fields, media paths, a send flag and a creation time,
 * and getEditPackage rebuilds a JEditPackage from the row and its JSON. A package with row_id -1
 * is new and replaces every stored edit for its news id; a package with a row id updates its own
 * row. Readers looking for pending work filter on need_send = 1.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.jobjects.transmittable.JEditPackage;

public class TEditPackage extends Table {

    public static final String JSON = "json";
    public static final String NEED_SEND = "need_send";
    public static final String CREATE_DATE = "create_date";
    public static final String NEWS_ID = "news_id";
    public static final String MEDIA_PATHS = "media_paths";
    private static final String CUSTOM_FIELDS = "custom_fields";

    public TEditPackage(Database db) {
        super(db);
        table_name = "EditPackages";
        addColumns(
                new Column(NEWS_ID, "integer"),
                new Column(NEED_SEND, "integer"),
                new Column(CREATE_DATE, "integer"),
                new Column(JSON),
                new Column(CUSTOM_FIELDS),
                new Column(MEDIA_PATHS)
        );
    }

    private JEditPackage getEditPackage(Cursor c) throws JSONException {
        JEditPackage editPackage = new JEditPackage(
                c.getInt(c.getColumnIndex(NEWS_ID))
        );
        editPackage.row_id = c.getInt(c.getColumnIndex("_id"));
        editPackage.need_send = intToBool(c.getInt(c.getColumnIndex(NEED_SEND)));
        // create_date holds epoch milliseconds and is formatted with the default locale, so the
        // text depends on the device.
        editPackage.system_data = new Date(c.getLong(c.getColumnIndex(CREATE_DATE))).toLocaleString();
        editPackage.mediaPaths = c.getString(c.getColumnIndex(MEDIA_PATHS));
        // A malformed json column makes JSONObject throw JSONException, which propagates to
        // callers of get(String) and getAll.
        JSONObject j = new JSONObject(c.getString(c.getColumnIndex(JSON)));
        editPackage.customFields = c.getString(c.getColumnIndex(CUSTOM_FIELDS));

        editPackage.parseJson(j);
        return editPackage;
    }

    public Long insert(JEditPackage editPackage) throws JSONException {
        /*удалить все предыдущие редактирования*/
        // A package read back from the table keeps its row, which is updated below.
        if (editPackage.row_id == -1)
            delete(NEWS_ID + "=" + editPackage.news_id);




        ContentValues cv = new ContentValues();
        cv.put(NEWS_ID, editPackage.news_id);
        cv.put(NEED_SEND, boolToInt(editPackage.need_send));
        // The creation time is reset to now on every save, updates included.
        cv.put(CREATE_DATE, System.currentTimeMillis());
        cv.put(JSON, editPackage.getJSONStringer().toString());
        cv.put(MEDIA_PATHS, editPackage.getMediaPaths());
        cv.put(CUSTOM_FIELDS, editPackage.customFields);

        // The result means different things by path: a new row returns its inserted row id, and an
        // update returns the count of changed rows wrapped in a Long.
        return editPackage.row_id == -1
                ? insert(cv)
                : Long.valueOf(update(cv, "_id=" + editPackage.row_id));
    }

    private List<JEditPackage> get(String whereClause) throws JSONException {
        List<JEditPackage> t = new ArrayList<JEditPackage>();
        Cursor cursor =
                select(whereClause);
        while (cursor.moveToNext()) {
            t.add(getEditPackage(cursor));
        }
        cursor.close();
        return t;
    }

    public JEditPackage get(int id) {
        try {
            // Only pending packages count, and the first row returned is used. A JSON parse error
            // is reported silently to ACRA and yields null.
            List<JEditPackage> t = get(NEWS_ID + "=" + id + " and " + NEED_SEND + "=1");
            for (JEditPackage p : t) return p;
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
        return null;
    }

    public List<JEditPackage> getAll() throws JSONException {
        return get(null);
    }

    public void deleteAll() {
        super.delete(null);
    }

    public void delete(JEditPackage t) {
        // Deletes by the package's own row id, which leaves other rows for the same news id in
        // place.
        super.delete("_id=" + t.row_id);
    }

    public List<Integer> getIds() {
        List<Integer> t = new ArrayList<Integer>();
        // A news id appears once for each pending row, so duplicates are possible if several rows
        // for it are pending.
        Cursor cursor =
                select(NEED_SEND + "=1");
        while (cursor.moveToNext()) {
            t.add(cursor.getInt(cursor.getColumnIndex(NEWS_ID)));
        }
        cursor.close();
        return t;
    }

}
