/*
 * Caches the departments received from each server in the Departments table and tags each row with
 * its server URL. Reads go through the private get helper with where clauses built from escaped
 * values, and getDepartment maps each row. insert has no exception handling, unlike TCategories,
 * so a failing row stops insertAll and the error reaches the caller.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.jobjects.receivable.collections.JDepartment;

public class TDepartments extends Table {

    public static final String SERVER_URL = "server_url";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String LOGO = "logo";
    public static final String RIGHT_ID = "right_id";
    public static final String PEOPLE_DEP = "people_dep";
    public static final String ARM_VIEW = "arm_view";
    public static final String USERS_COUNT = "users_count";

    public TDepartments(Database db) {
        super(db);
        table_name = "Departments";
        // Only id and right_id are typed. people_dep, arm_view and users_count are written and
        // read back as strings.
        addColumns(
                new Column(SERVER_URL),
                new Column(ID, "integer"),
                new Column(NAME),
                new Column(LOGO),
                new Column(RIGHT_ID, "integer"),
                new Column(PEOPLE_DEP),
                new Column(ARM_VIEW),
                new Column(USERS_COUNT)
        );
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private JDepartment getDepartment(Cursor c) {
        return new JDepartment(
                c.getInt(c.getColumnIndex(ID)),
                c.getString(c.getColumnIndex(NAME)),
                c.getString(c.getColumnIndex(LOGO)),
                c.getInt(c.getColumnIndex(RIGHT_ID)),
                c.getString(c.getColumnIndex(PEOPLE_DEP)),
                c.getString(c.getColumnIndex(ARM_VIEW)),
                 c.getString(c.getColumnIndex(USERS_COUNT))
        );
    }

    public void insertAll(String serverUrl, List<JDepartment> arr) {
        for (JDepartment jData : arr) {
            insert(serverUrl, jData);
        }
    }

    /**
     * Overloads the inherited insert(ContentValues) and returns the id that call gives for the new
     * row.
     */
    private Long insert(String serverUrl, JDepartment jData) {
        Long newRowId = null;
        ContentValues cv = new ContentValues();
        cv.put(SERVER_URL, serverUrl);
        cv.put(ID, jData.getId());
        cv.put(NAME, jData.getName());
        cv.put(LOGO, jData.getLogo());
        cv.put(RIGHT_ID,jData.getRightId());
        cv.put(PEOPLE_DEP,jData.getPeopleDep());
        cv.put(ARM_VIEW,jData.getArmView());
        cv.put(USERS_COUNT,jData.getUsersCount());
        newRowId = insert(cv);
        return newRowId;
    }

    public List<JDepartment> getAll(String serverUrl) {
        // The upper-case SERVER_URL matches the server_url column because SQLite identifiers are
        // case-insensitive.
        return get(String.format("SERVER_URL='%s'",escape(serverUrl)));
    }

    private List<JDepartment> get(String where){
        List<JDepartment> t = new ArrayList<JDepartment>();
        Cursor cursor = select(where);
        while (cursor.moveToNext()) {
            t.add(getDepartment(cursor));
        }
        cursor.close();
        return t;
    }

    public JDepartment getDepartmenById(String serverUrl, int id) {
        JDepartment nd=null;
        // The numeric id is embedded without quotes. The loop keeps the last matching row, so
        // among duplicates the last one returned wins; null if none match.
        List<JDepartment> t = get(String.format("%s='%s' and %s=%s",SERVER_URL,escape(serverUrl),ID, id));
        for(JDepartment h: t){
            nd = h;
        }
        return nd;
    }
    public JDepartment getDepartmenByName(String serverUrl, String name) {
       JDepartment nd=null;
        Cursor cursor =
                select(String.format("%s='%s' and %s='%s'",SERVER_URL,escape(serverUrl),NAME, escape(name)));
        if(cursor.moveToFirst())
            nd = getDepartment(cursor);
        cursor.close();
        return nd;
    }

    public void deleteAll(String serverUrl) {
        // Removes only this server's departments; the argument-free deleteAll passes a null clause
        // instead.
        super.delete(String.format("SERVER_URL='%s'",escape(serverUrl)));
    }
    public void deleteAll() {
        super.delete(null);
    }
    public boolean hasEntries(String serverUrl){
        // Maps the whole list only to test whether it is empty.
        List<JDepartment> all = getAll(serverUrl);
        return !all.isEmpty();
    }
}
