/*
 * Lets the user enter a server address, login and password, then validates them and runs an
 * AsyncSynchronization task. The task reports back through the onStartSynchronization,
 * onSuccessfulSynchronization, onFailSynchronization and onCancelSynchronization callbacks. The
 * inner GUI class owns the input widgets and switches them between a locked state while a task
 * runs and an editable state afterwards. currentAccount is shared by the activity and GUI: it is
 * loaded from MyApp at creation, replaced when a synchronization finishes and set to null when the
 * stored account is removed. Registration is handed to RegistrationActivity, and a successful
 * result there closes this screen too.
 */
package ru.dorrilor.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.database.Database;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.tutorials.HelpAccountSettingsActvity;

public class AccountSettingsActivity extends SherlockActivity {

	/**
	 * At most one task is kept here; startSynchronization replaces it only after it has finished
	 * or been cancelled, and onStop cancels it.
	 */
	AsyncSynchronization asyncSynchronization;
	Database database = MyApp.getInstance().getDatabase();
	/**
	 * Null means there is no stored account; fillGuiWithData reads this field rather than its
	 * argument, so the field must be set before that call.
	 */
	Account currentAccount = null;
	GUI gui;
	public final static int REGISTRATION_REQUES_CODE = 0;
	/**
	 * Intent extra; when true, a finished synchronization sets RESULT_OK and closes the screen so
	 * the caller learns that configuration succeeded.
	 */
	public final static String LAUNCH_FOR_CONFIGURE = "launch_for_configure";
	/**
	 * Shown in the last-synchronization label when there is no account.
	 */
	private final static String NEVER = "Никогда";
	/**
	 * Last requested enabled state; refreshServersMenuEnabledChange records it even while
	 * refreshServers is null.
	 */
	boolean currentRefreshServersMenuEnableState = true;
	MenuItem refreshServers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getResources().getString(R.string.account_settings_title));
		// Sherlock's long overload, not Activity.requestWindowFeature(int)
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		// The content is set after requestWindowFeature, which the platform rejects once content
		// exists, and before GUI is built, because the GUI constructor looks up these views.
		setContentView(R.layout.account_settings_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		gui = new GUI();
		// GUI starts locked, and this call unlocks it both with and without a stored account.
		readActiveAccountFromDatabase();
	}

	private void readActiveAccountFromDatabase() {
		currentAccount = MyApp.getInstance().getAccount();
		if (currentAccount != null)
			gui.fillGuiWithData(currentAccount);
		else
			gui.setGuiInFinishAsynkTaskState();
	}

	@Override
	protected void onStop() {
		// Stops a running synchronization when the screen leaves view; the task then reports
		// through onCancelSynchronization instead of the success or failure callbacks.
		if (asyncSynchronization != null)
			asyncSynchronization.cancel(true);
		super.onStop();
	}

	public void refreshServersMenuEnabledChange(Boolean isEnable) {
		currentRefreshServersMenuEnableState = isEnable;
		if (refreshServers != null)
			refreshServers.setEnabled(isEnable);
		Log.i("refreshServers enabled", "val=" + isEnable);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.i("menu created", "");
		getSupportMenuInflater().inflate(R.menu.account_settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		case R.id.registration: {
			registration();
			break;
		}
		case R.id.help: {
			Intent intent = new Intent(this, HelpAccountSettingsActvity.class);
			startActivity(intent);
			break;
		}
		case R.id.clear_current_account: {
			if (currentAccount == null) {
				Toast.makeText(this, "Нет сохраненных данных для очистки", Toast.LENGTH_SHORT).show();
				break;
			}
			// rc greater than zero is treated as success, but the fields are cleared and
			// currentAccount is dropped either way.
			int rc = database.ACCOUNTS.remove(currentAccount);
			currentAccount = null;
			gui.clearInterfaceData();
			if (rc > 0) {
				// currentAccount is already null, so this only sets the label to NEVER and unlocks
				// the inputs.
				gui.fillGuiWithData(null);
				Toast.makeText(this, "Сохраненные данные аккаунта удалены", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "Удалить ничего не удалось, так как нет данных удовлетворяющих условию",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Unknown items return false so the framework can offer them to other handlers.
		default:
			return handled;
		}
		return true;
	}

	public void onRegistrationClick(View v) {
		registration();
	}

	public void showProgressBar() {
		setSupportProgressBarIndeterminateVisibility(true);
	}

	public void closeProgressBar() {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	public void registration() {
		// For a malformed address getRightUrl shows its own toast before returning null, so this
		// toast follows it; for empty input only this one appears.
		if (gui.getRightUrl() == null) {
			Toast.makeText(this, "Введите сервер для регистрации на нем", Toast.LENGTH_SHORT).show();
		}
		else {
			String server = gui.getRightUrl();
			Intent intent = new Intent(this, RegistrationActivity.class);
			intent.putExtra("server", server);
			intent.putExtra("servername", server);
			startActivityForResult(intent, REGISTRATION_REQUES_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled registration, leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == REGISTRATION_REQUES_CODE) {
			finish();
		}
	}

	/**
	 * Holds the views of the layout set in onCreate and switches them between editable and locked;
	 * it must be built after setContentView.
	 */
	class GUI implements View.OnClickListener {
		EditText server, login, password;
		Button synchronize, registration;
		TextView last_synchronize;

		public GUI() {
			server = (EditText) findViewById(R.id.server);
			login = (EditText) findViewById(R.id.login);
			password = (EditText) findViewById(R.id.password);
			synchronize = (Button) findViewById(R.id.synchronize);
			synchronize.setOnClickListener(this);
			registration = (Button) findViewById(R.id.registration);
			last_synchronize = (TextView) findViewById(R.id.last_synchronize);
			// Starts locked; readActiveAccountFromDatabase unlocks it.
			SetGuiAtDisablelState();
		}

		public void clearInterfaceData() {
			server.setText("");
			login.setText("");
			password.setText("");
		}

		public void SetGuiAtDisablelState() {
			server.setEnabled(false);
			changeEnabledToEditText(false);
			synchronize.setEnabled(false);
			registration.setEnabled(false);
		}

		/**
		 * setFocusableInTouchMode(true) also makes a view focusable again, which undoes the
		 * setFocusable(false) from the locking branch.
		 */
		private void changeEnabledToEditText(Boolean isEnable) {
			login.setEnabled(isEnable);
			password.setEnabled(isEnable);
			if (isEnable) {
				login.setFocusableInTouchMode(true);
				password.setFocusableInTouchMode(true);
			}
			else {
				login.setFocusable(false);
				password.setFocusable(false);
			}
		}

		public void setGuiInDoAsynkTaskState() {
			SetGuiAtDisablelState();

		}

		public void setGuiInFinishAsynkTaskState() {
			// Also hides the progress spinner, so the success, failure and cancel paths all end
			// with the spinner off.
			synchronize.setEnabled(true);
			registration.setEnabled(true);
			closeProgressBar();
			server.setEnabled(true);
			changeEnabledToEditText(true);
		}

		/**
		 * Reads currentAccount, not account, so callers assign the field first.
		 */
		public void fillGuiWithData(Account account) {
			if (currentAccount != null) {
				server.setText(currentAccount.getServer());
				login.setText(currentAccount.getLogin());
				password.setText(currentAccount.getPassword());
				last_synchronize.setText(currentAccount.getLastSynchronize().toLocaleString());
			}
			else
				last_synchronize.setText(NEVER);
			setGuiInFinishAsynkTaskState();
		}

		public void showErrorMessage(String message) {
			closeProgressBar();
			AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingsActivity.this);
			builder.setMessage(message).setTitle("Ошибка").setCancelable(false).setPositiveButton("Ok", null);

			AlertDialog alert = builder.create();
			alert.show();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.synchronize: {
				// The checks run in the order server, login, password; the first missing value
				// gets a toast and ends the click.
				String serverUrl = getRightUrl();
				if (serverUrl == null) {
					Toast.makeText(getApplicationContext(), "Введите адресс сервера", Toast.LENGTH_SHORT).show();
					break;
				}
				else {
					if (login.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Введите логин", Toast.LENGTH_SHORT).show();
						break;
					}
					else {
						if (password.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Введите пароль", Toast.LENGTH_SHORT).show();
							break;
						}
						else {
							String server = serverUrl.startsWith("http://") ? serverUrl.substring("http://".length()) : serverUrl;
							String loginText = login.getText().toString().trim();
							String passwordText = password.getText().toString().trim();
							// The account keeps both the full URL and the scheme-stripped form,
							// and its last argument is false.
							Account account = new Account(serverUrl, server, loginText, passwordText, false);
							// Reuse the stored account when the entered credentials are unchanged
							if (currentAccount != null) {
								if (currentAccount.getServerURL().equals(serverUrl)
										&& currentAccount.getLogin().equals(loginText)
										&& currentAccount.getPassword().equals(passwordText)) {
									account = currentAccount;
								}
							}
							startSynchronization(account);
						}
					}
				}
			}
			}
		}

		private String getRightUrl() {
			String s = null;
			String inputUrl = server.getText().toString().trim();
			if (!inputUrl.equals("")) {
				if (!inputUrl.contains("http://") && !inputUrl.contains("https://")) {
					inputUrl = "http://" + inputUrl;
				}
				if (!URLUtil.isValidUrl(inputUrl)) {
					Log.v("getRightUrl", "bad url entered");
					Toast.makeText(getApplicationContext(), "Некорректный адрес сервера", Toast.LENGTH_SHORT).show();
				}
				else
					s = inputUrl;
			}
			return s;
		}

		/**
		 * Makes the synchronized account current and refills the fields from it.
		 */
		public void synchronizeFinished(Account account) {
			last_synchronize.setText(account.getLastSynchronize().toLocaleString());
			currentAccount = account;
			this.fillGuiWithData(account);
			if (getIntent().getBooleanExtra(LAUNCH_FOR_CONFIGURE, false)) {
				setResult(RESULT_OK);
				finish();
			}

		}

	}

	/**
	 * An AsyncTask can be executed only once, so a fresh instance is made when there is none yet
	 * or the previous one finished or was cancelled; while one is pending or running, the click
	 * only toasts and logs its status.
	 */
	public void startSynchronization(Account account) {
		if (asyncSynchronization == null || asyncSynchronization.getStatus() == AsyncTask.Status.FINISHED
				|| asyncSynchronization.isCancelled()) {
			asyncSynchronization = new AsyncSynchronization(account, AccountSettingsActivity.this);
			asyncSynchronization.execute();
		}
		else {
			AsyncTask.Status s = asyncSynchronization.getStatus();
			Toast.makeText(AccountSettingsActivity.this, "asynk auth not running, cur status = " + s, Toast.LENGTH_SHORT)
					.show();
			Log.w("asynk auth status=" + s, "");
		}
	}

	public void stopSynchronization() {
		if (asyncSynchronization != null) {
			boolean res = asyncSynchronization.cancel(true);
			Log.i("async cancel res=" + res, "");
		}
	}

	/**
	 * Called from the task's onPreExecute on the main thread; it locks every input and shows the
	 * spinner before the background work starts.
	 */
	public void onStartSynchronization(String message) {
		showProgressBar();
		gui.setGuiInDoAsynkTaskState();
	}

	/**
	 * Hides the soft keyboard from whichever view has focus and then closes the screen, so every
	 * successful synchronization ends this activity.
	 */
	public void onSuccessfulSynchronization(Account account) {
		gui.setGuiInFinishAsynkTaskState();
		Toast.makeText(this, "Синхронизация выполнена", Toast.LENGTH_SHORT).show();
		gui.synchronizeFinished(account);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null)
			imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}

	/**
	 * Unlocks the inputs so the user can correct them, then shows the message in a dialog that
	 * must be dismissed.
	 */
	public void onFailSynchronization(String errorMessage) {
		gui.setGuiInFinishAsynkTaskState();
		gui.showErrorMessage(errorMessage);
	}

	public void onCancelSynchronization(String errorMessage) {
		gui.setGuiInFinishAsynkTaskState();
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}

}
