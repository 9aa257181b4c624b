/*
 * Keeps the signed-in user's profile in the ProfileInfo table. setProfileInformation deletes any
 * existing profile before inserting the new one, so getProfileInformation, which reads only the
 * first row, sees the latest profile.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.mymodels.Profile;

public class TAuthentication extends Table {

    public static final String FIO = "fio";
    public static final  String ROLE_ID = "role_id";
    public static final  String DEPARTMENT_ID = "department_id";
    public static final  String MATRIX = "matrix";
    public static final  String TOKEN = "token";

    public TAuthentication(Database db) {
        super(db);
        table_name = "ProfileInfo";
        addColumns(
                new Column(FIO),
                new Column(ROLE_ID, "integer"),
                new Column(DEPARTMENT_ID),
                new Column(MATRIX),
                new Column(TOKEN,"text not null")
        );
    }

    public Profile getProfileInformation() {
        Profile profile =null;

        Cursor cursor = select(null);
        // Reads only the first row; returns null when the table is empty.
        if(cursor.moveToFirst())
            profile = getProfile(cursor);
        cursor.close();

        return profile;
    }
    /**
     * department_id is read with getInt, so unlike TAccounts a stored null is not told apart from
     * a number here.
     */
    private Profile getProfile(Cursor c) {
        return new Profile(
                c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex(FIO)),
                c.getInt(c.getColumnIndex(ROLE_ID)),
                c.getInt(c.getColumnIndex(DEPARTMENT_ID)),
                c.getString(c.getColumnIndex(TOKEN))
        );
    }

    public void deleteProfileInformation() {
        delete(null);
    }

    public long setProfileInformation(Profile profile) {
        // The old row is removed first so the new insert replaces it. The generated row id is
        // logged and returned.
        if (getProfileInformation() != null)
            deleteProfileInformation();

        ContentValues cv;
        cv = new ContentValues();
        cv.put(FIO, profile.getFio());
        cv.put(ROLE_ID, profile.getRoleId());
        cv.put(DEPARTMENT_ID, profile.getDepartmentId());
        cv.put(TOKEN, profile.getToken());

        Long id = insert(cv);
        Log.i(table_name + " insert", "row inserted id =" + id);

        return id;
    }
}
