/*
 * Static help screen: onCreate sets the help title and inflates help_account_settings_activity,
 * and the activity does nothing beyond showing that layout.
 */
package ru.dorrilor.tutorials;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import ru.dorrilor.armecolog.R;

/**
 * Help page of the account settings: what the server, login and password fields and the
 * synchronisation and registration buttons are for.
 */
public class HelpAccountSettingsActvity extends SherlockActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.help_account_settings_title);
		setContentView(R.layout.help_account_settings_activity);
	}
}
