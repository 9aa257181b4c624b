/*
 * Robolectric tests that drive the app from its launcher through the splash and the tutorial to
 * the home screen. They check what the home screen shows and opens, both with and without a
 * signed-in account. The static helpers wrap the repeated steps: launching, opening general
 * settings from the menu, advancing the main looper, pressing dialog buttons and reading the next
 * started intent. Tests that need an account start a NewsServer through Host and sign in; they
 * keep it in the server field so stopServer can stop it after each test. started() consumes
 * intents, so each call sees only what was started since the call before it.
 */
package ru.dorrilor.formsandactionsonforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import newsserver.NewsServer;
import ru.dorrilor.About;
import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.StartApp;
import ru.dorrilor.account.AccountSettingsActivity;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.createmessage.CreateMessageActivity;
import ru.dorrilor.map.NewsMapActivity_;
import ru.dorrilor.mynews.MyNewsActivity_;
import ru.dorrilor.newslist.NewsListTabManager;
import ru.dorrilor.tutorials.TutorialActvity;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Assigned only by the tests that sign in, and null in the others.
	 */
	NewsServer server;

	@After
	public void stopServer() {
		// Tests that never sign in leave this null, so stopping it without the check would throw.
		if (server != null)
			server.stop();
	}

	/** The start as the launcher makes it; the first one passes the tutorial by its skip button. */
	static HomeScreenActivity home() {
		// Storage must read as mounted before launching, or the launcher stops at the no-SD
		// notice, as the first test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StartApp.rest follows the launcher to the screen it settles on: the tutorial on a first
		// start, the home screen once the tutorial has been recorded.
		Activity screen = StartApp.rest(StartApp.launcher());
		if (screen instanceof TutorialActvity) {
			screen.findViewById(R.id.tutorial_skip).performClick();
			screen = StartApp.next();
		}
		// Any other screen makes this cast throw a ClassCastException, which fails the calling
		// test.
		return (HomeScreenActivity) screen;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle(int seconds) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due
		// in that span, which is how posted timers are made to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String started() {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// one or null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void splashThenHomeWithOrWithoutAccount() throws Exception {
		// Without external storage: only the notice, nothing moves on.
		Activity notice = StartApp.launcher();
		// Runs everything the notice screen posted within four seconds, after which no activity
		// may have been started.
		idle(4);
		// The notice is the first child of the content view rather than a view with its own id.
		assertTrue(((TextView) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().startsWith("SD-карта не подключена"));
		assertNull(started());

		// A tap on the splash opens the next screen at once; the timer then starts nothing more.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = StartApp.launcher();
		splash.findViewById(R.id.root).performClick();
		// The tap finishes the splash at once and records the tutorial start, so the started()
		// call below consumes that intent.
		assertTrue(splash.isFinishing());
		assertEquals(TutorialActvity.class.getName(), started());
		// After the tap, the splash timer must not start a second screen when it runs out.
		idle(4);
		assertNull(started());

		HomeScreenActivity home = home();
		assertEquals("Аккаунт не настроен!", text(home, R.id.account));
		assertEquals("Внимание!", text(home, R.id.server));
		// With no account, the panel background is this exact opaque ARGB colour; getColor
		// compares all four channels.
		assertEquals(0xFFD49A26, ((ColorDrawable) home.findViewById(R.id.account_panel).getBackground()).getColor());

		// Signing in and then relaunching lets the new home screen read the account and its
		// server.
		server = Host.startServer();
		Host.signIn(server, "user", "user");
		home = home();
		assertEquals("Пользователев Иван Сергеевич", text(home, R.id.account));
		assertTrue(text(home, R.id.server).contains(Host.address(server)));
	}

	static GeneralPreferencesActivity settings(HomeScreenActivity home) {
		// clickMenuItem invokes the options item as if the user chose it, and StartApp.next
		// returns the activity this starts.
		shadowOf(home).clickMenuItem(R.id.general_settings);
		return (GeneralPreferencesActivity) StartApp.next();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click's effects are posted, so idling the looper makes them visible before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tutorialOnFirstStartRecordedAndOfferedAgain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity tutorial = StartApp.rest(StartApp.launcher());
		assertTrue(tutorial instanceof TutorialActvity);
		// Done, rather than skip, is recorded as "passed", and the next launch goes straight to
		// the home screen.
		tutorial.findViewById(R.id.tutorial_done).performClick();
		assertTrue(StartApp.next() instanceof HomeScreenActivity);
		HomeScreenActivity home = (HomeScreenActivity) StartApp.rest(StartApp.launcher());
		GeneralPreferencesActivity settings = settings(home);
		assertEquals("Пройдено", settings.findPreference("tutorial").getSummary());

		// Position 0 of the preference list is the tutorial entry, and clicking it shows the offer
		// dialog.
		settings.getListView().performItemClick(null, 0, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Пройти обучение сейчас?", shadowOf(offer).getMessage());
		// Accepting closes settings and opens the tutorial; skipping it this time changes the
		// recorded summary.
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		StartApp.next().findViewById(R.id.tutorial_skip).performClick();
		assertTrue(StartApp.next() instanceof HomeScreenActivity);
		assertEquals("Пропущено", settings(home).findPreference("tutorial").getSummary());
	}

	@Test
	public void generalSettingsReadByTheirReaders() {
		HomeScreenActivity home = home();
		GeneralPreferencesActivity settings = settings(home);
		// Each pair holds a position in the settings list and a position in that preference's
		// choice dialog; for example, {1, 3} picks the fourth choice of the second preference.
		int[][] choices = { { 1, 3 }, { 2, 0 } }; // confirmed "Не утверждено", video quality "Низкое"
		for (int[] choice : choices) {
			settings.getListView().performItemClick(null, choice[0], 0);
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			list.getListView().performItemClick(null, choice[1], 0);
			// The dismiss is called directly, and idle(1) then runs the work queued by the click.
			list.dismiss(); // the item's click posts this dismiss on the dialog's view
			idle(1);
		}
		// A click on a checkbox row toggles it; no dialog opens.
		settings.getListView().performItemClick(null, 3, 0); // shrink_photo on
		// List position 3 reads back as 2, so the positions of the choices are not their stored
		// values.
		assertEquals(2, MyApp.getInstance().getDefaultNewsListConfirmedType());
		assertTrue(MyApp.getInstance().needShrinkBitmap());

		// Read as the capture screens read it (getString, then parseInt; the video capture follows it to the camera).
		assertEquals("0", MyApp.getInstance().getGeneralPreference().getString("capture_video_quality", "1"));
	}

	@Test
	public void feedbackMailWithTheAccount() throws Exception {
		// With checkActivities on, starting an intent that nothing resolves throws instead of
		// being recorded, so the app falls into its no-mail-client branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		HomeScreenActivity home = home();
		shadowOf(home).clickMenuItem(R.id.feedback);
		assertEquals("Необходимо войти в систему", ShadowToast.getTextOfLatestToast());
		// No account means no started intent at all, not just a toast.
		assertNull(started());

		server = Host.startServer();
		Host.signIn(server, "user", "user");
		home = home();
		shadowOf(home).clickMenuItem(R.id.feedback);
		assertEquals("Отсутствуют установленные почтовые клиенты.", ShadowToast.getTextOfLatestToast());

		// Registering a resolver for ACTION_SEND with type message/rfc822 lets the third click
		// start the mail intent.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail";
		mail.activityInfo.name = "mail.Compose";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
		shadowOf(home).clickMenuItem(R.id.feedback);
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("message/rfc822", send.getType());
		// The body carries the account's server URL followed by the login in brackets and a
		// separator line.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + MyApp.getInstance().getAccount().getServerURL() + "[user]\n---\n"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Host.address(server)));

		// With the account the map and the server news open.
		home.findViewById(R.id.map_button).performClick();
		// These two buttons need an account; the test below shows them refusing without one.
		assertEquals(NewsMapActivity_.class.getName(), started());
		home.findViewById(R.id.cku_mesages_button).performClick();
		assertEquals(NewsListTabManager.class.getName(), started());
	}

	@Test
	public void aboutWithItsAnimation() {
		HomeScreenActivity home = home();
		shadowOf(home).clickMenuItem(R.id.about_programm);
		About about = (About) StartApp.next();
		// A non-null animation means About started one on the satellite view during its setup.
		assertNotNull(about.findViewById(R.id.satellite).getAnimation());
	}

	@Test
	public void exitConfirmationNoKeepsTheApp() {
		HomeScreenActivity home = home();
		shadowOf(home).clickMenuItem(R.id.exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Закрыть приложение?", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// The negative button only closes the dialog; the home activity is not finishing.
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void homeButtonsWithoutAccount() {
		HomeScreenActivity home = home();
		for (int id : new int[] { R.id.map_button, R.id.cku_mesages_button }) {
			// Resetting clears the toast of the previous pass, so each button's toast is checked
			// on its own.
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals(home.getString(R.string.account_is_null), ShadowToast.getTextOfLatestToast());
			assertNull(started());
		}
		// Account settings and the user's own messages open even without an account.
		home.findViewById(R.id.account_settings_button).performClick();
		assertEquals(AccountSettingsActivity.class.getName(), started());
		home.findViewById(R.id.my_messages_button).performClick();
		assertEquals(MyNewsActivity_.class.getName(), started());
		int[] captures = { R.id.event_fix_photo_button, R.id.event_fix_video_button, R.id.event_fix_audio_button };
		// The index into captures is the expected LAUNCH_MODE: photo 0, video 1, audio 2. The
		// default of -1 exposes a missing extra.
		for (int mode = 0; mode < 3; mode++) {
			home.findViewById(captures[mode]).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(CreateMessageActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(mode, intent.getIntExtra(CreateMessageActivity.LAUNCH_MODE, -1));
		}
	}
}
