/*
 * Shows the general settings screen built from the general_preferences XML resource and adds
 * behaviour to its tutorial entry. The tutorial entry's summary comes from an int in the default
 * shared preferences. It is set in onCreate and set again in onResume, so it is current whenever
 * the screen comes back to the front. Clicking the entry asks for confirmation. Answering yes
 * closes this screen and opens TutorialActvity.
 */
package ru.dorrilor.formsandactionsonforms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.tutorials.TutorialActvity;

public class GeneralPreferencesActivity extends PreferenceActivity
{
	public static final String CAPTURE_VIDEO_QUALITY_KEY = "capture_video_quality";
	public static final String CONFIRMED_TYPE = "confirmed";
	public static final String SHRINK_PHOTO = "shrink_photo";
	public static final String WHATS_NEW_KEY = "whatsnew";

	public static final String SOURCE_OF_LOCATION_DIALOG_DO_NOT_NOTIFY_MORE = "do_not_notify_more";

	ListPreference confirmedTypes;
	Preference galleryPath;
	Preference sendMessageDefaultValue;

	Preference tutorial;
	/**
	 * Both constants hold the same "tutorial" string, so the clickable entry and the stored int
	 * tutorial state share one key.
	 */
	private static final String PREFERENCE_TUTORIAL_KEY = "tutorial";
	public static final String TUTORIAL_STATE = "tutorial";
	private SharedPreferences pref;

	/**
	 * Returns true so the click counts as handled. The real action waits for the dialog's positive
	 * button, and the negative button just dismisses the dialog.
	 */
	Preference.OnPreferenceClickListener tutorialOnClick = new Preference.OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(GeneralPreferencesActivity.this);
			builder.setMessage("Пройти обучение сейчас?").setCancelable(true).setPositiveButton("Да", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// This screen is finished before the tutorial starts, so it is not left
					// underneath the tutorial in the back stack.
					finish();
					startActivity(new Intent(getApplicationContext(), TutorialActvity.class));
				}
			}).setNegativeButton("Нет", null);
			builder.create().show();
			return true;
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.general_preferences);

		// pref must be assigned before setTutorialSummary runs, because that method reads it.
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// настройка для обучения
		tutorial = findPreference(PREFERENCE_TUTORIAL_KEY);
		setTutorialSummary();
		tutorial.setOnPreferenceClickListener(tutorialOnClick);
	}

	// установка суммари для  настройки прохождения обучения
	private void setTutorialSummary()
	{
		// A missing value defaults to TUTORIAL_SKIPPED, so a state that was never stored shows
		// "Пропущено". Any other stored int shows "Пройдено".
		tutorial.setSummary(pref.getInt(TUTORIAL_STATE, TutorialActvity.TUTORIAL_SKIPPED) == TutorialActvity.TUTORIAL_SKIPPED ? "Пропущено" : "Пройдено");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Called again here so the summary reflects a state that changed while this screen was
		// hidden.
		setTutorialSummary();
	}
}
