/*
 * Works as a splash screen. It shows the about layout for 3.5 seconds or until tapped, then opens
 * the tutorial or the home screen. When the SD card is not mounted, it shows a separate layout and
 * never schedules the switch. The timer and the tap share one Runnable, and the splashClosed flag
 * lets only the first trigger navigate.
 */
package ru.dorrilor.formsandactionsonforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import ru.dorrilor.MyApp;
import ru.dorrilor.WhatsNew;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.tutorials.TutorialActvity;

public class StartingActivity extends Activity implements View.OnClickListener
{
	/**
	 * Splash delay in milliseconds.
	 */
	private static final long SPLASH_DISPLAY_LENGTH = 3500;
	boolean splashClosed = false;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (MyApp.SDCardMounted() == false)
		{
			setContentView(R.layout.no_mount_sd);
			return;
		}
		setContentView(R.layout.about);
		findViewById(R.id.root).setOnClickListener(this);
		handler.postDelayed(r, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy()
	{
		// Drops a still-pending timer so it cannot fire after the activity is gone. When nothing
		// was posted, the call has no effect.
		handler.removeCallbacks(r);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The flag is set before finishing, so a timer that fires before onDestroy does not
		// navigate.
		splashClosed = true;
		finish();
	}

	@Override
	public void onClick(View v)
	{
		r.run();
	}

	// закрывает заставку и открывает следующий экран, если это ещё не сделано
	Runnable r = new Runnable()
	{
		@Override
		public void run()
		{
			if (!splashClosed)
			{
				splashClosed = true;
				if (MyApp.getInstance().needShowTutorial())
				{
					startActivity(new Intent(StartingActivity.this, TutorialActvity.class));
				} else
				{
					startActivity(new Intent(StartingActivity.this, HomeScreenActivity.class));
					// What's new is started after the home screen, so it opens on top of it.
					if (MyApp.getInstance().needShowWhatsNew()) startActivity(new Intent(StartingActivity.this, WhatsNew.class));
				}
				// Zero animations make the switch from the splash instant.
				overridePendingTransition(0, 0);
				finish();
			}
		}
	};
}
