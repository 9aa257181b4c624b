package ru.dorrilor.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import newsserver.NewsServer;
import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.formsandactionsonforms.HomeScreenActivity;
import ru.dorrilor.formsandactionsonforms.WebViewActivity;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.tutorials.HelpAccountSettingsActvity;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Both are recreated before every test, so no server or screen carries over between tests.
	 */
	NewsServer server;
	ActivityController<HomeScreenActivity> home;

	@Before
	public void setUp() throws Exception {
		// startServer also resets RestServer's current account, so each test starts with no server
		// chosen.
		server = Host.startServer();
		home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the server is always stopped.
		server.stop();
	}

	/** Account settings as the home screen's button opens them. */
	private ActivityController<AccountSettingsActivity> openSettings() {
		// In Robolectric the click only records the started intent; the next lines build the
		// activity from it, as the system would.
		home.get().findViewById(R.id.account_settings_button).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		return Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup();
	}

	/** Registration as account settings' button opens it, with the server typed. */
	private ActivityController<RegistrationActivity> openRegistration(AccountSettingsActivity settings, String address) {
		type(settings, R.id.server, address);
		settings.findViewById(R.id.registration).performClick();
		// Registration is started for a result, so its intent is taken from the for-result queue.
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void synchronize(Activity activity, String address, String login, String password) {
		type(activity, R.id.server, address);
		type(activity, R.id.login, login);
		type(activity, R.id.password, password);
		activity.findViewById(R.id.synchronize).performClick();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String latestDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The message of the dialog the app shows after the action, once its background work ends. */
	private String dialogAfter(Runnable action) {
		// The dialog shown before the action is remembered, so the wait ends only when a new
		// dialog appears, even if it has the same text.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return latestDialog();
	}

	/**
	 * Counts rows in the app's own database, so a count above 0 shows that synchronisation wrote
	 * that table.
	 */
	private long rows(String table) {
		SQLiteDatabase db = MyApp.getInstance().getDatabase().getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void synchronisationStoresTheAccountAndTheReferenceData() {
		AccountSettingsActivity settings = openSettings().get();
		// The login is typed with spaces around it, and the stored login "user" below shows that
		// they are trimmed.
		synchronize(settings, Host.address(server), " user ", "user");
		Host.waitUntil(settings::isFinishing);

		assertEquals("Синхронизация выполнена", ShadowToast.getTextOfLatestToast());
		Account account = MyApp.getInstance().getAccount();
		assertEquals(server.url(), account.getServerURL());
		assertEquals("user", account.getLogin());
		assertEquals("Пользователев Иван Сергеевич", account.getFio());
		assertEquals(2, account.getRoleId());
		assertNotNull(account.getToken());
		// A time above 0 shows that the synchronisation stamped the account.
		assertTrue(account.getLastSynchronize().getTime() > 0);
		for (String table : new String[] { "Categories", "NewsTypes", "Departments", "Statuses", "CustomFields" })
			assertTrue(table, rows(table) > 0);

		// After the pause and resume, the home screen shows the new account's name and server
		// address.
		home.pause().resume();
		assertEquals("Пользователев Иван Сергеевич", text(home.get(), R.id.account));
		assertEquals(Host.address(server), text(home.get(), R.id.server));
	}

	/** What the user sees for each check of the form and each failure of the server. */
	@Test
	public void eachCheckOfTheFormTellsTheUser() throws Exception {
		AccountSettingsActivity settings = openSettings().get();
		// A blank address counts as missing.
		synchronize(settings, " ", "user", "user");
		assertEquals("Введите адресс сервера", ShadowToast.getTextOfLatestToast());
		// An address that is not a valid URL gives two toasts, first the invalid one and then the
		// missing one; so the first is checked with showedToast, and the latest toast is the
		// second.
		synchronize(settings, "мой http://сервер", "user", "user");
		assertTrue(ShadowToast.showedToast("Некорректный адрес сервера"));
		assertEquals("Введите адресс сервера", ShadowToast.getTextOfLatestToast());
		synchronize(settings, Host.address(server), "", "user");
		assertEquals("Введите логин", ShadowToast.getTextOfLatestToast());
		synchronize(settings, Host.address(server), "user", "");
		assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
		// The form checks only toast, so no dialog has appeared yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A wrong password ends in a dialog and leaves the button enabled for another try.
		assertEquals("Неверный логин или пароль", dialogAfter(() -> synchronize(settings, Host.address(server), "user", "wrong")));
		assertTrue(settings.findViewById(R.id.synchronize).isEnabled());
		int port;
		// The port is free and closed again before use, so a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String refused = dialogAfter(() -> synchronize(settings, "127.0.0.1:" + port, "user", "user"));
		assertTrue(refused, refused.contains("Connection refused"));
		// A name under .invalid never resolves, which gives the message about a wrong address or
		// no internet connection.
		assertTrue(dialogAfter(() -> synchronize(settings, "news.invalid", "user", "user"))
				.startsWith("Неправильно введен адрес сервера или отсутствует подключение к интернету"));
		// None of the failed attempts stored an account.
		assertNull(MyApp.getInstance().getAccount());
	}

	/** Leaving the screen cancels the synchronisation; on return the form is usable again. */
	@Test
	public void aSynchronisationCancelledByLeavingLeavesTheFormUsable() {
		ActivityController<AccountSettingsActivity> controller = openSettings();
		AccountSettingsActivity settings = controller.get();
		synchronize(settings, Host.address(server), "user", "user");
		// The button stays disabled while the synchronisation runs.
		assertFalse(settings.findViewById(R.id.synchronize).isEnabled());
		// Pause and stop are what leaving the screen does; the wait covers the cancelled task
		// reporting back on the main thread.
		controller.pause().stop();
		Host.waitUntil(() -> settings.findViewById(R.id.synchronize).isEnabled());
		assertEquals("Синхронизация прервана", ShadowToast.getTextOfLatestToast());
		// restart, start and resume bring back the same instance, whose fields are enabled again
		// and which has not finished.
		controller.restart().start().resume();
		assertTrue(settings.findViewById(R.id.server).isEnabled());
		assertTrue(settings.findViewById(R.id.login).isEnabled());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void registrationMakesTheNewAccountTheActiveOne() {
		ActivityController<AccountSettingsActivity> settings = openSettings();
		// With no server typed, the button only shows a toast and starts nothing.
		settings.get().findViewById(R.id.registration).performClick();
		assertEquals("Введите сервер для регистрации на нем", ShadowToast.getTextOfLatestToast());
		type(settings.get(), R.id.server, "https://news.example");
		settings.get().findViewById(R.id.registration).performClick();
		// The typed address is passed unchanged, scheme included, as the "server" extra.
		assertEquals("https://news.example", shadowOf(settings.get()).getNextStartedActivityForResult().intent.getStringExtra("server"));
		ActivityController<RegistrationActivity> registration = openRegistration(settings.get(), Host.address(server));
		// The form fields arrive from the server in the background; the wait ends when the first
		// general field is added.
		Host.waitUntil(() -> registration.get().generalFields.getChildCount() > 0);
		// The device turns: the new screen takes over the form
		RegistrationActivity form = registration.recreate().get();

		TabHost tabs = (TabHost) form.findViewById(android.R.id.tabhost);
		assertEquals("Юридическое лицо", shadowOf(shadowOf(tabs).getSpecByTag("tag1")).getIndicatorLabel());
		// The physical-person tab is the current one by default, so its required fields apply
		// until the tab changes.
		assertEquals("Физическое лицо", shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
		ViewGroup general = form.generalFields;
		// title and input for login, paswd, fio, email (status is skipped), then the status label
		assertEquals(9, general.getChildCount());
		assertEquals(4, form.physicalPersonFields.getChildCount());
		assertEquals(6, form.legalPersonFields.getChildCount());

		ViewGroup container = (ViewGroup) form.findViewById(R.id.registration_container);
		// The register button is the last child of the container.
		View register = container.getChildAt(container.getChildCount() - 1);
		register.performClick();
		// With nothing typed, the dialog lists each missing required field on its own line after a
		// "-".
		assertEquals("Имеются следующие обязательные не заполненные поля:\n-Логин\n-Пароль\n-ФИО\n", latestDialog());

		((EditText) general.getChildAt(1)).setText("user");
		((EditText) general.getChildAt(3)).setText("secret");
		((EditText) general.getChildAt(5)).setText("Новиков Никита");
		// The login "user" already exists on the server, so the server refuses it and the dialog
		// names that login.
		assertEquals("Логин «user» уже занят", dialogAfter(register::performClick));
		// On the legal-person tab, that tab's required fields count, so the same general fields
		// now fail on them; the dialog appears at once, without waiting for the server.
		tabs.setCurrentTab(0);
		register.performClick();
		assertEquals("Имеются следующие обязательные не заполненные поля:\n-Юридический адрес\n-ИНН\n", latestDialog());
		// Back on the physical-person tab, whose fields do not stop the registration that follows.
		tabs.setCurrentTab(1);

		((EditText) general.getChildAt(1)).setText("novikov");
		// With a free login the registration goes through, and the form finishes with RESULT_OK.
		register.performClick();
		Host.waitUntil(form::isFinishing);
		assertEquals("Регистрация проша успешно", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Account account = MyApp.getInstance().getAccount();
		assertEquals("novikov", account.getLogin());
		assertEquals("Новиков Никита", account.getFio());
		assertNotNull(account.getToken());

		// The result is delivered by hand, and RESULT_OK makes account settings finish too.
		shadowOf(settings.get()).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		assertTrue(settings.get().isFinishing());
	}

	/** A server whose address answers no form gives the screen's notice. */
	@Test
	public void aServerWithoutRegistrationFormGivesTheNotice() {
		// The /nothing path gives an address that does not answer with the registration form.
		RegistrationActivity form = openRegistration(openSettings().get(), Host.address(server) + "/nothing").get();
		TextView error = (TextView) form.findViewById(R.id.error);
		Host.waitUntil(() -> error.getVisibility() == View.VISIBLE);
		// The notice is the screen's registrationNotAvailable text, a blank line, then the
		// exception's text.
		assertEquals(form.registrationNotAvailable + "\n\norg.json.JSONException: Сервер выдал Exception", error.getText().toString());
		// The form container stays hidden when no form arrives.
		assertEquals(View.GONE, form.findViewById(R.id.registration_container).getVisibility());
	}

	@Test
	public void clearingRemovesTheSavedAccount() {
		// Signs in first so that there is an account to clear.
		Host.signIn(server, "user", "user");
		AccountSettingsActivity settings = openSettings().get();
		assertEquals("user", text(settings, R.id.login));
		shadowOf(settings).clickMenuItem(R.id.clear_current_account);
		assertEquals("Сохраненные данные аккаунта удалены", ShadowToast.getTextOfLatestToast());
		assertNull(MyApp.getInstance().getAccount());
		// All three fields are emptied; joining them checks all three in one assertion.
		assertEquals("", text(settings, R.id.server) + text(settings, R.id.login) + text(settings, R.id.password));
		// The last-synchronisation label goes back to its never-synchronised text.
		assertEquals("Никогда", text(settings, R.id.last_synchronize));
		shadowOf(settings).clickMenuItem(R.id.clear_current_account);
		assertEquals("Нет сохраненных данных для очистки", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpOpensFromTheMenu() {
		AccountSettingsActivity settings = openSettings().get();
		shadowOf(settings).clickMenuItem(R.id.help);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		HelpAccountSettingsActvity help = Robolectric.buildActivity(HelpAccountSettingsActvity.class, intent).setup().get();
		// A matching title shows that the help screen's onCreate ran and set its own title.
		assertEquals(help.getString(R.string.help_account_settings_title), help.getTitle().toString());
	}

	/** An address whose answer is an HTML page; the page is shown and account settings show the error. */
	@Test
	public void anHtmlAnswerIsShownAndTheScreenShowsItsError() {
		AccountSettingsActivity settings = openSettings().get();
		// The HTML reply fails JSON parsing, and that exception's text becomes the dialog message.
		assertEquals("org.json.JSONException: Сервер выдал Exception",
				dialogAfter(() -> synchronize(settings, Host.address(server) + "/nothing", "user", "user")));

		// The page is also shown in WebViewActivity; its intent is read from the application's
		// queue of started activities.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The page text is the server's not-found answer for /nothing/rest/authentication, the
		// path the app requested.
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Страница /nothing/rest/authentication не найдена"));
		// Up navigation is enabled on the page, and pressing home finishes it.
		assertTrue((web.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(web).clickMenuItem(android.R.id.home);
		assertTrue(web.isFinishing());
	}
}
