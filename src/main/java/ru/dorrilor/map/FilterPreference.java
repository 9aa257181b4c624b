/*
 * Lets the user set three map filters (department, confirmed, archive), stored as strings in the
 * default shared preferences, and offers static getters that read them back with fixed defaults.
 * The department choices are built at runtime from fillFromDb only for accounts where isGod()
 * holds; otherwise that preference is disabled. Reset writes all three defaults, and both reset
 * and accept finish with RESULT_OK so the caller knows to read the filters again.
 */
package ru.dorrilor.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.jobjects.receivable.collections.JDepartment;
import ru.dorrilor.jobjects.receivable.collections.JDepartmentList;
import ru.dorrilor.mymodels.Account;

public class FilterPreference extends SherlockPreferenceActivity {
	
	/**
	 * Values stored for the three filter keys when reset or unset; "0" is also the value of the
	 * first department entry.
	 */
	public static final String DEFAULT_VALUE_DEPARTMENT = "0";
	public static final String DEFAULT_VALUE_CONFIRMED = "3";
	public static final String DEFAULT_VALUE_ARCHIVE = "2";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.map_filter_menu, menu);
		// Both actions stay on the action bar with their titles shown rather than going into the
		// overflow menu.
		menu.findItem(R.id.filter_reset)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.filter_accept)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.map_filter_preferences);
        // The key must match the preferences XML; the getters and reset use the same key strings.
        ListPreference fDepartment = (ListPreference) findPreference("filter_department");
        Account account = MyApp.getInstance().getAccount();
        // only role 8 may filter by department
        if(account.isGod()){
        	JDepartmentList departmentList = new JDepartmentList(account.getServerURL());
        	departmentList.fillFromDb();
        	List<JDepartment> departments = departmentList.getItems();
        	// One slot more than the departments, since index 0 holds the entry whose value is
        	// DEFAULT_VALUE_DEPARTMENT.
        	String[] entries = new String[departments.size() + 1];
        	String[] entryValues = new String[departments.size() + 1];
        	entries[0] = "Все";
        	entryValues[0] = DEFAULT_VALUE_DEPARTMENT;
        	for(int i = 0; i < departments.size(); i++){
        		entries[i+1] = departments.get(i).getName();
        		// Values are department ids as strings; with departments of ids 5 and 9 the values
        		// are "0", "5", "9".
        		entryValues[i+1] = departments.get(i).getId() + "";
        	}
        	fDepartment.setEntries(entries);
        	fDepartment.setEntryValues(entryValues);
        	fDepartment.setDefaultValue(DEFAULT_VALUE_DEPARTMENT);
        } else
        	fDepartment.setEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.filter_reset:
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// Writes the defaults directly, since the preference screen is closed right after and
			// does not need refreshing.
			pref.edit()
				.putString("filter_department", DEFAULT_VALUE_DEPARTMENT)
				.putString("filter_confirmed", DEFAULT_VALUE_CONFIRMED)
				.putString("filter_archive", DEFAULT_VALUE_ARCHIVE)
				.commit();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.filter_accept:
			// No writing needed: preference widgets save each change as it is made.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Static and based on the app context, so callers can read filters without this activity;
	 * returns the default when the key is unset.
	 */
	public static String getDepartmentIndex(){
		return PreferenceManager
				.getDefaultSharedPreferences(MyApp.getAppContext())
				.getString("filter_department", DEFAULT_VALUE_DEPARTMENT);
	}
	
	public static String getConfirmedIndex(){
		return PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext())
				.getString("filter_confirmed", DEFAULT_VALUE_CONFIRMED);
	}

	public static String getArchiveIndex() {
		return PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext())
				.getString("filter_archive", DEFAULT_VALUE_ARCHIVE);
	}
}
