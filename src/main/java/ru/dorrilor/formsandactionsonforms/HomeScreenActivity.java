/*
 * Acts as the main menu. A header panel shows the current account, buttons open the other screens,
 * and the options menu covers settings, feedback mail, about and exit. The account is read fresh
 * from MyApp on every resume, click and feedback request, never cached, so changes made elsewhere
 * show up when the user returns here. The audio, video and photo buttons all open
 * CreateMessageActivity and differ only in the "launch_mode" extra. The map and news-list buttons
 * refuse to open without an account, while account settings and my messages always open.
 */
package ru.dorrilor.formsandactionsonforms;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.dorrilor.About;
import ru.dorrilor.MyApp;
import ru.dorrilor.account.AccountSettingsActivity;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.createmessage.CreateMessageActivity;
import ru.dorrilor.map.NewsMapActivity_;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.mynews.MyNewsActivity_;
import ru.dorrilor.newslist.NewsListTabManager;

public class HomeScreenActivity extends SherlockActivity implements View.OnClickListener
{
	/**
	 * Looked up once in onCreate and updated in every onResume.
	 */
	TextView account, server;
	View accountPanel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		accountPanel = findViewById(R.id.account_panel);
		account = (TextView) findViewById(R.id.account);
		server = (TextView) findViewById(R.id.server);
		setButtonsClickListener();
	}

	@Override
	protected void onResume()
	{
		// With no account, the header shows warning text on an orange panel, rgb(212, 154, 38).
		// Otherwise the panel is transparent and shows the account's name and server.
		Account appAccount = MyApp.getInstance().getAccount();
		if (appAccount == null)
		{
			account.setText("Аккаунт не настроен!");
			server.setText("Внимание!");
			accountPanel.setBackgroundColor(Color.rgb(212, 154, 38));
		} else
		{
			// The colour is reset explicitly because an earlier resume may have left the panel
			// orange.
			accountPanel.setBackgroundColor(Color.TRANSPARENT);
			account.setText(appAccount.getFio());
			server.setText(appAccount.getServer());
		}
		super.onResume();
	}

	/**
	 * A button not registered here never reaches onClick, so it must be added to both places.
	 */
	private void setButtonsClickListener()
	{
		findViewById(R.id.account_settings_button).setOnClickListener(this);
		findViewById(R.id.event_fix_audio_button).setOnClickListener(this);
		findViewById(R.id.event_fix_video_button).setOnClickListener(this);
		findViewById(R.id.event_fix_photo_button).setOnClickListener(this);
		findViewById(R.id.cku_mesages_button).setOnClickListener(this);
		findViewById(R.id.my_messages_button).setOnClickListener(this);
		findViewById(R.id.map_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Read once per click and used only by the default branch.
		final Account appAccount = MyApp.getInstance().getAccount();
		switch (v.getId())
		{
		case R.id.account_settings_button:
			startActivity(new Intent(this, AccountSettingsActivity.class));
			break;
		case R.id.event_fix_audio_button:
			Intent aIntent = new Intent(getApplicationContext(), CreateMessageActivity.class);
			// The extra carries CreateMessageActivity's own request code, so the receiving screen
			// knows which kind of capture was asked for.
			aIntent.putExtra("launch_mode", CreateMessageActivity.AUDIO_REQUEST_CODE);
			startActivity(aIntent);
			break;
		case R.id.event_fix_video_button:
			Intent intent = new Intent(getApplicationContext(), CreateMessageActivity.class);
			intent.putExtra("launch_mode", CreateMessageActivity.VIDEO_REQUEST_CODE);
			startActivity(intent);
			break;
		case R.id.event_fix_photo_button:
			Intent pIntent = new Intent(getApplicationContext(), CreateMessageActivity.class);
			pIntent.putExtra("launch_mode", CreateMessageActivity.PHOTO_REQUEST_CODE);
			startActivity(pIntent);
			break;
		case R.id.my_messages_button:
			MyNewsActivity_.intent(this).start();
			break;
		// Reached by the map and cku buttons. Without an account, any id that gets here shows a
		// toast. With an account, an id not matched by the inner switch does nothing.
		default:
			// остальные кнопки требуют настроенного аккаунта
			if (appAccount == null)
			{
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.account_is_null), Toast.LENGTH_SHORT).show();
				// This break leaves the outer switch, so the inner switch is skipped.
				break;
			}
			switch (v.getId())
			{
			case R.id.map_button:
				NewsMapActivity_.intent(this).start();
				break;
			case R.id.cku_mesages_button:
				startActivity(new Intent(getApplicationContext(), NewsListTabManager.class));
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.home_screen_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.general_settings:
			startActivity(new Intent(this, GeneralPreferencesActivity.class));
			break;
		case R.id.feedback:
			Account account = MyApp.getInstance().getAccount();
			// Feedback needs an account because the mail body includes its server URL and login.
			if (account == null)
			{
				Toast.makeText(getApplicationContext(), "Необходимо войти в систему", Toast.LENGTH_LONG).show();
				return true;
			}

			String dModel = Build.MODEL;
			String dSDK = Build.VERSION.SDK;
			String dRelease = Build.VERSION.RELEASE;
			// With model M, SDK S, release R, URL U and login L, the body becomes "myinfo:M[S;R]
			// U[L]" followed by a line with "---".
			String info = String.format("myinfo:%s[%s;%s] %s[%s]\n---\n", dModel, dSDK, dRelease, account.getServerURL(), account.getLogin());

			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 type limits the choice to apps that can send mail.
			i.setType("message/rfc822");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "orientir feedback");
			i.putExtra(android.content.Intent.EXTRA_TEXT, info);
			// When no installed app handles the intent, startActivity throws
			// ActivityNotFoundException. It is caught here and turned into a toast.
			try
			{
				startActivity(i);
			} catch (ActivityNotFoundException ex)
			{
				Toast.makeText(HomeScreenActivity.this, "Отсутствуют установленные почтовые клиенты.", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.about_programm:
			startActivity(new Intent(this, About.class));
			break;
		case R.id.exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getText(R.string.exit_alert_title)).setMessage(getResources().getText(R.string.exit_alert))
					.setPositiveButton("Да", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Kills this app's own process at once, ending every activity without
							// its normal lifecycle callbacks.
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
						}
					}).setNegativeButton("Нет", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		default:
			// Returning false leaves unknown items to other handlers.
			return false;
		}
		return true;
	}
}
