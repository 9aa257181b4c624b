/*
 * Shows which location providers are on and the latest fix, and can return a chosen fix to its
 * caller. Listening runs only between onResume and onPause. Each resume makes a fresh
 * LocationManagement with this activity as listener, and onPause stops it. Every fix, or the fix
 * passed in by the caller, becomes chosenLocation and is printed. The accept button wraps
 * chosenLocation in a Bundle as the result.
 */
package ru.dorrilor.formsandactionsonforms;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Date;

import ru.dorrilor.LocationManagement;
import ru.dorrilor.account.AccountSettingsActivity;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.mymodels.INeedyInTheLocation;

/**
 * Location sources screen: shows which sources are on, opens the device's location settings and
 * follows fixes while it is in front. Started with launch_for_configure it returns the chosen
 * location as RESULT_OK with a Bundle extra "location" holding the Location under "location",
 * the same shape as the optional incoming extra.
 */
public class GpsManagementActivity extends SherlockActivity implements INeedyInTheLocation, View.OnClickListener
{
	/**
	 * One key for both levels: the Intent extra and the Parcelable inside that Bundle.
	 */
	private static final String LOCATION = "location";

	TextView sources, satellites, location;
	Button accept;
	LocationManagement locationManagement;
	/**
	 * The last non-null fix shown on screen; this is what the accept button returns.
	 */
	Location chosenLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.gps_management_title);
		setContentView(R.layout.gps_management_activity);
		sources = (TextView) findViewById(R.id.gps_sources);
		satellites = (TextView) findViewById(R.id.gps_satellites);
		location = (TextView) findViewById(R.id.gps_location);
		accept = (Button) findViewById(R.id.gps_accept);
		accept.setOnClickListener(this);
		findViewById(R.id.gps_settings).setOnClickListener(this);
		// Without the configure flag the screen only shows state, so accept is hidden and no
		// result is set.
		if (!getIntent().getBooleanExtra(AccountSettingsActivity.LAUNCH_FOR_CONFIGURE, false))
			accept.setVisibility(View.GONE);
		// The caller's current location is offered until a fix comes.
		Bundle bundle = getIntent().getBundleExtra(LOCATION);
		if (bundle != null)
			onLocationChanged((Location) bundle.getParcelable(LOCATION));
	}

	/**
	 * Sources are read again and listening restarts on every return, e.g. from the settings.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		showSources();
		// Paired with stopListening in onPause, so nothing listens while the screen is in the
		// background.
		locationManagement = new LocationManagement(this);
		// The reason takes the place of the satellite line.
		if (!locationManagement.startListening())
			satellites.setText(locationManagement.notStartedBecauseMessage);
	}

	@Override
	protected void onPause()
	{
		locationManagement.stopListening();
		super.onPause();
	}

	private void showSources()
	{
		// One line per source, each marked включено or выключено.
		sources.setText(String.format("GPS: %s\nA-GPS: %s\nОпределение по сети Wi-Fi: %s\nОпределение по сети GSM: %s",
				state(LocationManagement.GpsEnabled()), state(LocationManagement.AGpsEnabled()),
				state(LocationManagement.WifiLSEnabled()), state(LocationManagement.GsmLSEnabled())));
	}

	private String state(boolean enabled)
	{
		return enabled ? "включено" : "выключено";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.gps_settings:
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
		case R.id.gps_accept:
			// The button is enabled only once a location is known.
			Bundle bundle = new Bundle();
			bundle.putParcelable(LOCATION, chosenLocation);
			// Same two-level shape as the incoming extra, so the result can be passed back in on
			// the next launch.
			setResult(RESULT_OK, new Intent().putExtra(LOCATION, bundle));
			finish();
			break;
		}
	}

	@Override
	public void onLocationChanged(Location l)
	{
		if (l == null)
			return;
		chosenLocation = l;
		// For example 55.75 , 37.62  [12.0]-gps followed by the fix time in the device's locale.
		location.setText(l.getLatitude() + " , " + l.getLongitude() + "  [" + l.getAccuracy() + "]" + "-" + l.getProvider() + " "
				+ new Date(l.getTime()).toLocaleString());
		accept.setEnabled(true);
	}

	@Override
	public void onGpsStatusChanged(int usedSat, int visibleSat)
	{
		satellites.setText("Спутники: используется " + usedSat + " из " + visibleSat);
	}

	@Override
	public void onListeningCancelled(String msg)
	{
		// Sources are read again because listening ending may mean a provider changed state.
		satellites.setText(msg);
		showSources();
	}

	@Override
	public Context getContext()
	{
		return this;
	}
}
