/*
 * Opens the app's SQLite database and creates or upgrades its schema, table by table, through
 * twelve Table objects that each know their own columns. The constructor builds these objects and
 * lists them in an array. onCreate and onUpgrade pass the framework's database handle to each one
 * in that array's order. It can also copy the database file to external storage.
 */
package ru.dorrilor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.Date;

import ru.dorrilor.MyApp;
import ru.dorrilor.tables.TAccounts;
import ru.dorrilor.tables.TAuthentication;
import ru.dorrilor.tables.TCategories;
import ru.dorrilor.tables.TCustomFields;
import ru.dorrilor.tables.TDepartments;
import ru.dorrilor.tables.TEditPackage;
import ru.dorrilor.tables.TMessages;
import ru.dorrilor.tables.TNews;
import ru.dorrilor.tables.TNewsTypes;
import ru.dorrilor.tables.TServers;
import ru.dorrilor.tables.TShortNews;
import ru.dorrilor.tables.TStatuses;

/**
 * Schema version 21 is passed to the superclass. When the stored version differs, onUpgrade runs.
 */
public class Database extends SQLiteOpenHelper {

	// Версия БД
	private static final int DB_VERSION = 21;
	// Название БД
	private static final String DB_NAME = "DorrilorRegistratorDB.db";

	public TAccounts ACCOUNTS;
	public TAuthentication AUTHENTICATION;
	public TServers SERVERS;
	public TCategories CATEGORIES;
	public TNewsTypes NEWSTYPES;
	public TDepartments DEPARTMENTS;
	public TMessages MESSAGES;
	public TStatuses STATUSES;
	public TShortNews SHORT_NEWS;
	public TNews NEWS;
	public TEditPackage EDIT_PACKAGES;
	public TCustomFields CUSTOM_FIELDS;
	protected Table tables[];
	
	public Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		ACCOUNTS = new TAccounts(this);
		AUTHENTICATION = new TAuthentication(this);
		SERVERS = new TServers(this);
		CATEGORIES = new TCategories(this);
		NEWSTYPES = new TNewsTypes(this);
		DEPARTMENTS = new TDepartments(this);
		MESSAGES = new TMessages(this);
		STATUSES = new TStatuses(this);
		SHORT_NEWS = new TShortNews(this);
		NEWS = new TNews(this);
		EDIT_PACKAGES = new TEditPackage(this);
		CUSTOM_FIELDS = new TCustomFields(this);
		
		// This array sets the order of creation and upgrade. NEWSTYPES comes after DEPARTMENTS
		// here, unlike the order of the fields above. A table left out of the array is never
		// created.
		tables = new Table[] {
				ACCOUNTS,
				AUTHENTICATION,
				SERVERS,
				CATEGORIES, 
				DEPARTMENTS,
				NEWSTYPES, 
				MESSAGES,
				STATUSES, 
				SHORT_NEWS,
				NEWS,
				EDIT_PACKAGES,
				CUSTOM_FIELDS,
		};
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Table table : tables) {
			table.onCreate(db);		
		}
	}

	/**
	 * Every table drops itself and is created again, so any version change throws away all stored
	 * rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Table table : tables) {
			table.onUpgrade(db, oldVersion, newVersion);		
		}
	}
	
	public void backupDatabaseInRoot() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			// The path is taken relative to the system data directory and points at the app's own
			// databases folder.
			String currentDBPath = "/data/" + MyApp.getAppContext().getPackageName() + "/databases/" + DB_NAME;
			Date d=new Date(System.currentTimeMillis());
			String ds=d.toLocaleString();
			// Spaces and colons in the locale time text are replaced to make a usable file name.
			// For example, 12:30:45 becomes 12.30.45.
			ds=ds.replace(" ", "_").replace(":", ".");
			String backupDBPath = sd.getAbsolutePath()+"/backup_"+ds+"_"+DB_NAME;
			File currentDB = new File(data, currentDBPath);
			File backupDB = new File(backupDBPath);
			FileChannel src = new FileInputStream(currentDB).getChannel();
			FileChannel dst = new FileOutputStream(backupDB).getChannel();
			// The whole file is copied in one transfer, from offset 0 up to the current size of
			// the source.
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			Log.i("Database Backup created", backupDBPath);
		} catch (Exception e) {
			Log.w("EX catched Database Backup", e);
		}
	}
}
