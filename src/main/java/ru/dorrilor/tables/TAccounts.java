/*
 * Stores server login accounts in the Accounts table and maps its rows to Account objects. save
 * clears the active flag on every row, then writes the saved account with the flag set, so the
 * last saved account is normally the one getActiveAccount returns. Lookups build SQL text from
 * values passed through escape. Each reader walks its cursor through getAccount and closes it
 * before returning.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.server.RestServer;

public class TAccounts extends Table {

    public static final String SERVERURL = "serverURL";
    public static final String SERVER = "server";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String ISHASH = "isHash";
    public static final String LAST_SYNCHRONIZE = "lastSynchronize";
    public static final String IS_ACTIVE = "is_active";
    public static final String USER_ID = "user_id";
    public static final  String FIO = "fio";
    public static final  String ROLE_ID = "role_id";
    public static final  String DEPARTMENT_ID = "department_id";
    public static final  String MATRIX = "matrix";
    public static final  String TOKEN = "token";

    public TAccounts(Database db) {
        super(db);
        table_name = "Accounts";

        // Login, password, isHash, lastSynchronize, is_active and token are declared not null, so
        // SQLite rejects any row written without them.
        addColumns(
                new Column(SERVERURL),
                new Column(SERVER),
                new Column(LOGIN, "text not null"),
                new Column(PASSWORD, "text not null"),
                new Column(ISHASH, "integer not null"),
                new Column(LAST_SYNCHRONIZE, "long not null"),
                new Column(IS_ACTIVE, "integer not null"),
                new Column(USER_ID, "integer"),
                new Column(FIO),
                new Column(ROLE_ID, "integer"),
                new Column(DEPARTMENT_ID),
                new Column(MATRIX),
                new Column(TOKEN, "text not null")
        );
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escape(String value) {
        // String.valueOf turns a null argument into the text "null", so null matches that literal
        // rather than SQL NULL; for example it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    public Account getAccont(String serverURL) {
        Account account=null;
        // Several rows can share a server URL. Ordering by is_active descending puts an active row
        // first when one exists.
        Cursor cursor =
                select(null, SERVERURL + "='" + escape(serverURL) + "'", null, null, null, IS_ACTIVE + " desc", null);
        if (cursor.moveToNext())
           account=getAccount(cursor);
        cursor.close();
        return account;
    }

    public Account getAccont(String serverURL, String login) {
        Account account=null;
        // Ordering by _id descending returns the newest row for this server and login, and save
        // uses this lookup to find the row to update.
        Cursor cursor = select(
                null,
                String.format("%s='%s' and %s='%s'", SERVERURL, escape(serverURL), LOGIN, escape(login)), null, null, null, "_id desc", null);
        if (cursor.moveToNext())
            account=getAccount(cursor);
        cursor.close();
        return account;
    }

    public List<Account> getAll() {

        List<Account> accounts = new ArrayList<Account>();
        Cursor cursor = select(null);
        while (cursor.moveToNext()) {
            accounts.add(getAccount(cursor));
        }
        cursor.close();
        return accounts;
    }

    private Account getAccount(Cursor c) {
        // Columns are found by name, so the mapping does not depend on column order. Only
        // department_id is checked with isNull and kept as null.
        return new Account(
                c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex(SERVERURL)),
                c.getString(c.getColumnIndex(SERVER)),
                c.getString(c.getColumnIndex(LOGIN)),
                c.getString(c.getColumnIndex(PASSWORD)),
                intToBool(c.getInt(c.getColumnIndex(ISHASH))),
                new Date(c.getLong(c.getColumnIndex(LAST_SYNCHRONIZE))),
                c.getInt(c.getColumnIndex(USER_ID)),
                c.getString(c.getColumnIndex(FIO)),
                c.getInt(c.getColumnIndex(ROLE_ID)),
                c.isNull(c.getColumnIndex(DEPARTMENT_ID)) ? null : c.getInt(c.getColumnIndex(DEPARTMENT_ID)),
                c.getString(c.getColumnIndex(MATRIX)),
                c.getString(c.getColumnIndex(TOKEN))
        );
    }

    public int remove(Account account) {
        // A null account leaves the where clause null, the same argument the deleteAll methods
        // pass. An id of -1 marks an unsaved account: nothing is deleted and 0 is returned.
        String where_query = null;
        if (account != null) {
            if (account.getId() == -1) return 0;
            where_query = "_id=" + account.getId();
        }
        int rowsCount = delete(where_query);

        // Once the application has no current account, RestServer's cached account is reset too.
        if (MyApp.getInstance().getAccount() == null) {
            RestServer.resetCurrentAccount();
        }
        return rowsCount;
    }

    public Long save(Account account) {
        Long newId = null;
        try {

            // Runs before the write so that other rows end up with is_active 0 and only the saved
            // row has 1.
            DeactivateAccounts();

            ContentValues cv = new ContentValues();

            cv.put(SERVERURL, account.getServerURL());
            cv.put(SERVER, account.getServer());
            cv.put(ISHASH, boolToInt((account.isHash())));
            cv.put(LAST_SYNCHRONIZE, account.getLastSynchronize().getTime());
            cv.put(LOGIN, account.login);
            cv.put(PASSWORD, account.password);

            cv.put(IS_ACTIVE, 1);
            cv.put(USER_ID, account.getUserId());
            cv.put(FIO, account.getFio());
            cv.put(ROLE_ID, account.getRoleId());
            cv.put(DEPARTMENT_ID, account.getDepartmentId());
            cv.put(MATRIX, account.getMatrix());
            cv.put(TOKEN, account.getToken());

            // Matching is by server URL plus login. Saving the same login on one server twice
            // updates one row, which keeps its _id, instead of adding a second row.
            Account savedAccount = getAccont(account.getServerURL(), account.getLogin());

            if (savedAccount == null) {
                newId = insert(cv);
            } else {
                update(cv, "_id=" + savedAccount.getId());
                newId = savedAccount.getId();
            }
        } catch (Exception e) {
            Log.e("Account save", "" + e.toString());
        }
        return newId;
    }

    public Account getActiveAccount() {
        // If several rows are active, the first one the cursor returns is used; null when none is
        // active.
        Cursor cursor = select(IS_ACTIVE + "=1");
        List<Account> accounts = new ArrayList<Account>();
        while (cursor.moveToNext()) {
            accounts.add(getAccount(cursor));
        }
        cursor.close();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * Does not clear other rows, so call DeactivateAccounts first to keep a single active account.
     */
    public Boolean setAccountActive(Account account) {
        ContentValues cv = new ContentValues();
        cv.put(IS_ACTIVE, 1);
        int updRows = update(cv, "_id=" + account.getId());
        return updRows > 0;
    }

    /**
     * A null where clause updates every row; returns the number of rows changed.
     */
    public int DeactivateAccounts() {
        ContentValues cv = new ContentValues();
        cv.put(IS_ACTIVE, 0);
        int updRows = update(cv, null);
        return updRows;
    }

    public Boolean updateToken(Account account) {
        ContentValues cv = new ContentValues();
        cv.put(TOKEN, account.getToken());
        int updRows = update(cv, "_id=" + account.getId());
        return updRows > 0;
    }
}
