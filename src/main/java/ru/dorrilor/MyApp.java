/*
 * Sets up app-wide state at startup. It publishes itself and its application context through
 * static getters, hands the context to AppResources, opens the Database and initializes ACRA crash
 * reporting. The remaining methods wrap the default shared preferences for tutorial, what's-new,
 * photo-shrink and news-list settings. They also return the active account from the database and
 * check network connectivity.
 */
package ru.dorrilor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import ru.dorrilor.database.Database;
import ru.dorrilor.mngrs.AppResources;
import ru.dorrilor.mymodels.Account;

@ReportsCrashes(formKey = "", formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public class MyApp extends Application {
	public boolean isTracking = false;
	/**
	 * Created during field initialization, so it binds to the looper of the thread that constructs
	 * the application.
	 */
	public Handler UpdateUiHandler = new Handler();

	public static MyApp getInstance() {
		return singleton;
	}

	public static Context getAppContext() {
		return MyApp.context;
	}

	private Database database;

	public Database getDatabase() {
		return database;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static fields are assigned first; until then getInstance and getAppContext return
		// null.
		MyApp.singleton = this;
		MyApp.context = getApplicationContext();
		AppResources.setContext(context);
		this.database = new Database(context);
		ACRA.init(this);
	}

	public static boolean SDCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public boolean needShowTutorial() {
		// A stored 0, or no stored value, means the tutorial is still shown; setTutorialState with
		// any other value turns it off.
		return (getGeneralPreference().getInt("tutorial", 0) == 0);
	}

	public boolean needShrinkBitmap() {
		return (getGeneralPreference().getBoolean("shrink_photo", false));
	}

	public void setTutorialState(int value) {
		getGeneralPreference().edit().putInt("tutorial", value).commit();
	}

	public boolean needShowWhatsNew() {
		// Inverse of the tutorial check: any non-zero value shows the screen, while a missing key
		// or the 0 written by setWhatsNewSkip hides it.
		return (getGeneralPreference().getInt("whatsnew", 0) != 0);
	}

	public void setWhatsNewSkip() {
		getGeneralPreference().edit().putInt("whatsnew", 0).commit();
	}

	public int getDefaultNewsListConfirmedType() {
		// Stored as a string, so a non-numeric value makes parseInt throw NumberFormatException;
		// with no value the result is 1.
		String value = getGeneralPreference().getString("confirmed", "1");
		return Integer.parseInt(value);
	}

	public SharedPreferences getGeneralPreference() {
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}

	public Account getAccount() {
		return this.database.ACCOUNTS.getActiveAccount();
	}

	public boolean networkStateIsOnline() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null network info means there is no active network.
		return (netInfo != null) && netInfo.isConnectedOrConnecting();
	}

	private static Context context;
	private static MyApp singleton;
}
