/*
 * Shows the what's-new screen with its options menu. Selecting any menu item reads the skip
 * checkbox, records the skip in MyApp when it is checked, and closes the screen.
 */
package ru.dorrilor;

import android.os.Bundle;
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.dorrilor.armecolog.R;

public class WhatsNew extends SherlockActivity {
	public static final int VERSION_VALUE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.whatnew_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected item is never inspected, so every menu item runs this same handling.
		CheckBox cb = ((CheckBox) findViewById(R.id.skip));
		if (cb.isChecked()) {
			MyApp.getInstance().setWhatsNewSkip();
		}
		finish();
		return true;
	}
}
