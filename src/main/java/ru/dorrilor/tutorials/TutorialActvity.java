/*
 * Shows the tutorial layout and waits for one of its two buttons. Both buttons share onClick,
 * which stores a state through MyApp chosen by the id of the clicked view. onClick then starts
 * HomeScreenActivity and finishes this activity, so Back does not return to the tutorial.
 */
package ru.dorrilor.tutorials;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.formsandactionsonforms.HomeScreenActivity;

/**
 * Tells a new user what the home screen buttons do. Skipping or finishing records the tutorial
 * state, so the next start goes straight to the home screen, and then opens it.
 */
public class TutorialActvity extends SherlockActivity implements View.OnClickListener
{
	/** Read by GeneralPreferencesActivity as "Пропущено". */
	public static final int TUTORIAL_SKIPPED = 1;
	/** Any value other than 0 (never shown) and 1 reads as "Пройдено". */
	public static final int TUTORIAL_PASSED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.tutorial_title);
		setContentView(R.layout.tutorial_activity);
		findViewById(R.id.tutorial_skip).setOnClickListener(this);
		findViewById(R.id.tutorial_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Any view other than tutorial_done counts as skipped, so the skip button stores 1 and
		// only the done button stores 2.
		MyApp.getInstance().setTutorialState(v.getId() == R.id.tutorial_done ? TUTORIAL_PASSED : TUTORIAL_SKIPPED);
		// When retaken from the settings, the home screen below is brought back instead of a
		// second one.
		startActivity(new Intent(this, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
