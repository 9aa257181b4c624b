/*
 * Downloads a registration form definition from the server named in the launching intent, builds
 * labelled input fields from it, checks and submits the entered values, then saves the account
 * that comes back. On a fresh start RegistrationFormTask fetches the form off the UI thread. On
 * success buildUI inflates a title and an edit view for each field into the general section and
 * into two tab pages, legal person and physical person, and records every field's views in
 * viewForFieldMap. A tap on register checks the general section plus the current tab, gathers the
 * non-empty values and runs RegistrationTask. On a configuration change the view tree, form and
 * map pass to the new instance instead of being fetched again.
 */
package ru.dorrilor.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.HashMap;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.database.Database;
import ru.dorrilor.jobjects.receivable.single.JRegistrationField;
import ru.dorrilor.jobjects.receivable.single.JRegistrationForm;
import ru.dorrilor.jobjects.transmittable.JCheckLogin;
import ru.dorrilor.jobjects.transmittable.JRegistration;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.server.RestException;
import ru.dorrilor.server.RestServer;

public class RegistrationActivity extends SherlockActivity {

	/**
	 * Intent extra keys read in onCreate: the URL is used for every request, and the name is shown
	 * as the subtitle and sent with the registration.
	 */
	public static final String SERVER_URL_KEY = "server";
	public static final String SERVER_NAME_KEY = "servername";

	/**
	 * Holds the inflated form layout as its first child; that child is what gets handed over on a
	 * configuration change.
	 */
	FrameLayout root;

	JRegistrationForm jRegistrationForm;

	String serverName;
	String serverUrl;

	LinearLayout registrationContainer;

	LinearLayout generalFields;
	LinearLayout legalPersonFields;
	LinearLayout physicalPersonFields;

	TextView errorView;

	LayoutInflater inflater;

	/**
	 * Filled by the FieldView constructor and read by validation and data collection, so it holds
	 * entries only after buildUI has run on this instance or a retained one.
	 */
	HashMap<JRegistrationField, FieldView> viewForFieldMap = new HashMap<JRegistrationField, RegistrationActivity.FieldView>();

	TabHost tabs;

	/**
	 * Shown alone when the server answers "not authorized" to the form request, and as a prefix of
	 * the exception text for other failures.
	 */
	String registrationNotAvailable = "Сервер ЦКУ пока не поддерживает процедуру регистрации через мобильное приложение.\n"
			+ "\n"
			+ "Используйте браузер для регистрации на этом сервере.";

	/**
	 * Hands the form's view tree, with the form definition and the field map that read it, to the
	 * next instance and detaches it from this root first, because a view with a parent cannot be
	 * added to the new root.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		View view = root.getChildAt(0);
		root.removeAllViews();
		return new Object[] { view, jRegistrationForm, viewForFieldMap };
	}

	/**
	 * True when the view tree came from the previous instance; this stops onCreate from
	 * downloading the form again.
	 */
	boolean isViewRestored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_registration);
		root = (FrameLayout) findViewById(R.id.root);

		// reuse the view tree retained across a configuration change
		Object savedView = getLastNonConfigurationInstance();
		if (savedView != null) {
			Object[] saved = (Object[]) savedView;
			// The freshly inflated layout is dropped so the retained tree, with whatever the user
			// typed, takes its place.
			root.removeAllViews();
			root.addView((View) saved[0]);
			jRegistrationForm = (JRegistrationForm) saved[1];
			viewForFieldMap = (HashMap<JRegistrationField, FieldView>) saved[2];
			tabs = (TabHost) findViewById(android.R.id.tabhost);
			// The button's android:onClick calls the instance that inflated it, so taps are
			// pointed at this one.
			findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRegistrationClick(v);
				}
			});
			isViewRestored = true;
		}

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		inflater = LayoutInflater.from(this);

		registrationContainer = (LinearLayout) findViewById(R.id.registration_container);
		errorView = (TextView) findViewById(R.id.error);

		generalFields = (LinearLayout) findViewById(R.id.generalFields);
		legalPersonFields = (LinearLayout) findViewById(R.id.legalPersonFields);
		physicalPersonFields = (LinearLayout) findViewById(R.id.physicalPersonFields);

		TextView alert = (TextView) findViewById(R.id.alert);
		alert.setText(Html
				.fromHtml("Поля, помеченные <font color=\"red\">*</font> , необходимо обязательно заполнить"));

		serverUrl = getIntent().getStringExtra(SERVER_URL_KEY);
		serverName = getIntent().getStringExtra(SERVER_NAME_KEY);

		getSupportActionBar().setSubtitle(serverName);

		// On a restored instance the form and views already exist, so nothing is fetched.
		if (!isViewRestored) {
			new RegistrationFormTask(serverUrl).execute();
		}
	}

	public void onRegistrationClick(View v) {
		// Tab 1 is the physical person tab, the second one added in initialTabHost; tab 0 is legal
		// person.
		boolean isPhysicalPerson = tabs.getCurrentTab() == 1;

		if (!hasErrors(isPhysicalPerson)) {
			// Sent as account mode 2 for a physical person and 1 for a legal person.
			int accountMode = isPhysicalPerson ? 2 : 1;

			JRegistration jRegistration = new JRegistration(
					readEnteredData(isPhysicalPerson), serverUrl, serverName,
					accountMode);
			new RegistrationTask(jRegistration).execute();
		}
	}

	/**
	 * General values go in first, so a tab field with the same name as a general field overwrites
	 * that general value.
	 */
	private HashMap<String, String> readEnteredData(boolean isPhysicalPerson) {
		HashMap<String, String> registrationData = new HashMap<String, String>();
		registrationData
				.putAll(readEnteredDataIn(jRegistrationForm.generalFields));
		if (isPhysicalPerson) {
			registrationData
					.putAll(readEnteredDataIn(jRegistrationForm.physicalPersonFields));
		} else {
			registrationData
					.putAll(readEnteredDataIn(jRegistrationForm.legalPersonFields));
		}
		return registrationData;
	}

	private HashMap<String, String> readEnteredDataIn(
			List<JRegistrationField> jFields) {
		HashMap<String, String> t = new HashMap<String, String>();
		for (JRegistrationField field : jFields) {
			FieldView f = viewForFieldMap.get(field);

			// Empty fields are left out of the map rather than sent as empty strings.
			if (f.content.getText().length() != 0) {
				t.put(field.getName(), f.content.getText().toString());
			}
		}
		return t;
	}

	/**
	 * Collects one "-name" line for each empty required field in the general section and the
	 * current tab. For example, two missing fields A and B give the header followed by "-A\n-B\n".
	 * The list is shown in a dialog and true is returned; an empty list means the form can be
	 * sent.
	 */
	private boolean hasErrors(boolean isPhysicalPerson) {
		String w = "";

		w += hasErrorsIn(jRegistrationForm.generalFields);

		if (isPhysicalPerson) {
			w += hasErrorsIn(jRegistrationForm.physicalPersonFields);
		} else {
			w += hasErrorsIn(jRegistrationForm.legalPersonFields);
		}

		boolean hasError = false;
		if (!w.equals("")) {
			hasError = true;
			w = "Имеются следующие обязательные не заполненные поля:\n" + w;
			showDialog(w);
		}
		return hasError;
	}

	private String hasErrorsIn(List<JRegistrationField> jFields) {
		String w = "";
		for (JRegistrationField field : jFields) {
			FieldView f = viewForFieldMap.get(field);
			if (field.isRequired() && f.content.getText().length() == 0) {
				w += String.format("-%s\n", field.getRusName());
			}
		}
		return w;
	}

	private void showDialog(String w) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(w).setTitle("Предупреждение")
				.setPositiveButton("ок", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Replaces the whole form with the error text; the form content can only come back through
	 * buildUI.
	 */
	void showError(String error) {
		errorView.setText(error);
		setUIContentVisible(false);
	}

	void showProgress() {
		setSupportProgressBarIndeterminateVisibility(true);
	}

	void hideProgress() {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * The general fields are added first, so the legal-status label added in initialTabHost
	 * appears after them; then both tab pages are filled.
	 */
	void buildUI() {
		setUIContentVisible(true);

		addFieldViews(jRegistrationForm.generalFields, generalFields);
		initialTabHost();
		addFieldViews(jRegistrationForm.legalPersonFields, legalPersonFields);
		addFieldViews(jRegistrationForm.physicalPersonFields,
				physicalPersonFields);
	}

	private void setUIContentVisible(boolean showContent) {
		if (showContent) {
			errorView.setVisibility(View.GONE);
			registrationContainer.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.VISIBLE);
			registrationContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null on success or the text to show on failure; onPostExecute runs on the UI thread
	 * and either shows that text or builds the form.
	 */
	class RegistrationFormTask extends AsyncTask<Void, Void, String> {

		String serverUrl;

		public RegistrationFormTask(String serverUrl) {
			this.serverUrl = serverUrl;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;

			// The form object is created and filled on the background thread; the UI reads it only
			// after onPostExecute, once the work is done.
			jRegistrationForm = new JRegistrationForm(serverUrl);

			try {
				jRegistrationForm.fillDataFromServer();
			} catch (RestException e) {
				// A "not authorized" answer gets only the plain message; any other failure gets
				// the message plus the exception text.
				if (e.isNotAuthorizedException()) {
					error = registrationNotAvailable;
				} else {
					error = registrationNotAvailable + "\n\n" + e.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = registrationNotAvailable + "\n\n" + e.toString();
			}

			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			hideProgress();
			if (error != null) {
				showError(error);
			} else {
				buildUI();
			}
		}

	}

	/**
	 * Adds a required "legal status" title with no edit view to the general section, then turns
	 * the two existing layouts into tabs and selects the physical person tab by default.
	 */
	void initialTabHost() {
		if (!isViewRestored) {
			// The no-argument constructor builds only a title and does not register itself in
			// viewForFieldMap.
			FieldView statusView = new FieldView();
			generalFields.addView(statusView.title);

			tabs = (TabHost) findViewById(android.R.id.tabhost);

			tabs.setup();

			TabHost.TabSpec spec = tabs.newTabSpec("tag1");
			spec.setContent(R.id.legalPersonFields);
			spec.setIndicator("Юридическое лицо");
			tabs.addTab(spec);

			spec = tabs.newTabSpec("tag2");
			spec.setContent(R.id.physicalPersonFields);
			spec.setIndicator("Физическое лицо");
			tabs.addTab(spec);

			// Choose default on start
			tabs.setCurrentTab(1);
		}
	}

	/**
	 * Each field adds its title, then its edit view, in list order.
	 */
	private void addFieldViews(List<JRegistrationField> jFields,
			LinearLayout ll) {
		for (int i = 0; i < jFields.size(); i++) {
			FieldView fieldView = new FieldView(jFields.get(i));
			ll.addView(fieldView.title);
			ll.addView(fieldView.content);
		}
	}

	/**
	 * One field's title and edit view; the one-argument constructor registers itself in
	 * viewForFieldMap under the field it was given.
	 */
	class FieldView extends JRegistrationField {
		TextView title;
		EditText content;
		JRegistrationField field;

		public FieldView(JRegistrationField field) {
			super();
			this.field = field;
			title = (TextView) inflater.inflate(
					R.layout.registration_form_title_template, null);
			content = (EditText) inflater.inflate(
					R.layout.registration_form_content_template, null);

			content.setInputType(getInputType(field.getName()));
			title.setText(buildTitleText(field.getRusName(),
					field.isRequired()));
			viewForFieldMap.put(field, this);
		}

		// field names are matched against comma-delimited lists
		private int getInputType(String name) {
			int inputType = InputType.TYPE_CLASS_TEXT;
			String paswd = ",paswd,";
			String email = ",email,";
			String address = ",address,ur_address,";
			String fio = ",fio,";
			String phone = ",phone,fax,ur_phone,ur_fax,";
			String number = ",inn,ur_inn,kpp,bank_kpp,bank_bik,bank_schet,";

			String t = String.format(",%s,", name);
			if (paswd.contains(t)) {
				// Class and variation constants occupy separate bits, so adding them gives the
				// same value as OR-ing them.
				inputType = InputType.TYPE_CLASS_TEXT +
						InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else if (email.contains(t)) {
				inputType = InputType.TYPE_CLASS_TEXT
						+ InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			} else if (address.contains(t)) {
				inputType = InputType.TYPE_CLASS_TEXT
						+ InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
			} else if (fio.contains(t)) {
				inputType = InputType.TYPE_CLASS_TEXT
						+ InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			} else if (phone.contains(t)) {
				inputType = InputType.TYPE_CLASS_PHONE;
			} else if (number.contains(t)) {
				inputType = InputType.TYPE_CLASS_NUMBER;
			}

			return inputType;
		}

		public FieldView() {
			super();
			title = (TextView) inflater.inflate(
					R.layout.registration_form_title_template, null);
			title.setText(buildTitleText("Правовой статус", true));
		}

		/**
		 * Required titles get a red asterisk through HTML; optional titles keep plain text.
		 */
		private Spanned buildTitleText(String name, boolean required) {
			Spanned t;
			if (!required) {
				t = new SpannableString(name);
			} else {
				t = Html.fromHtml(name + " <font color=\"red\">*</font>");
			}
			return t;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean t;

		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen.
		case android.R.id.home:
			this.finish();
			t = true;
			break;
		default:
			t = super.onOptionsItemSelected(item);
			break;
		}
		return t;
	}

	/**
	 * Checks the login with one request, then registers with a second; any exception skips the
	 * rest and its text is shown in a dialog. On success the returned account is stored, it takes
	 * the id from the database save, and its server is made the current active one.
	 */
	class RegistrationTask extends AsyncTask<Void, Void, String> {

		JRegistration jRegistration;

		public RegistrationTask(JRegistration jRegistration) {
			this.jRegistration = jRegistration;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			try {
				JCheckLogin jCheckLogin = new JCheckLogin(
						jRegistration.getLogin(),
						jRegistration.getServerUrl());
				jCheckLogin.fillDataFromServer();
				
				jRegistration.fillDataFromServer();
				
				Account account = jRegistration.getAccount();
				new RestServer(account);
				Database database = MyApp.getInstance().getDatabase();
				// The save returns the id, which is written back onto the account before the
				// active server is set.
				account.setId(database.ACCOUNTS.save(account));				
				RestServer.setCurrentActiveAccountServer();
				
			} catch (Exception e) {
				e.printStackTrace();
				error = e.toString();
			}

			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			hideProgress();
			if (error != null) {
				showDialog(error);
			} else {
				Toast.makeText(getApplicationContext(),
						"Регистрация проша успешно", Toast.LENGTH_LONG).show();
				// Tells the launching activity that an account was created.
				setResult(Activity.RESULT_OK);
				RegistrationActivity.this.finish();
			}
		}
	}

}
