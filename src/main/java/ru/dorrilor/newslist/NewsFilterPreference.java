/*
 * Preference screen that edits the news filter stored in default shared preferences, plus static
 * readers that other screens use to apply it. Its action bar offers reset and accept. Reset writes
 * the confirmed key back to DEFAULT_VALUE_CONFIRMED and the archive key to false; both buttons
 * then finish with RESULT_OK, while the home button finishes without setting a result.
 * getConfirmedIndex and isArchive read the same keys through the application context, so they need
 * no instance of this screen.
 */
package ru.dorrilor.newslist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;

public class NewsFilterPreference extends SherlockPreferenceActivity {
    /**
     * The confirmed key holds a string, so this default is a string that getConfirmedIndex parses
     * to -1.
     */
    public final static String DEFAULT_VALUE_CONFIRMED = "-1";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.map_filter_menu, menu);
        // Both buttons stay in the bar with their text shown instead of moving into the overflow
        // menu.
        menu.findItem(R.id.filter_reset).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT| MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.filter_accept).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.news_filter_preferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.filter_reset:
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // commit writes synchronously, so the reset values are stored before finish hands
                // control back to the caller.
                pref.edit()
                        .putString("news_filter_confirmed", DEFAULT_VALUE_CONFIRMED)
                        .putBoolean("news_filter_archive",false)
                        .commit();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.filter_accept:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored string is not an integer.
     */
    public static int getConfirmedIndex() {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext())
                    .getString("news_filter_confirmed", DEFAULT_VALUE_CONFIRMED));
    }


    public static Boolean isArchive() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext())
                .getBoolean("news_filter_archive", false);
    }
}
