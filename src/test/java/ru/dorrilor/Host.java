/*
 * Static helpers shared by the job tests. startServer prepares a fresh process state and starts
 * NewsServer, and signIn drives AccountSettingsActivity as a user would and blocks in waitUntil.
 * post and token call the server directly over HttpURLConnection, and fix builds Location objects
 * for GPS tests. waitUntil is where the main looper is pumped while background threads finish, so
 * every helper that waits relies on it.
 */
package ru.dorrilor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import newsserver.NewsServer;
import ru.dorrilor.account.AccountSettingsActivity;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.server.RestServer;

/**
 * The device's and the user's part in the job tests: a mounted SD card, the news server stand-in
 * on 127.0.0.1, an account typed into account settings, and waiting while the app works in the
 * background (AsyncTask, BackgroundExecutor and upload threads run on real threads).
 */
public class Host {

	/** Also a new app process: no server chosen yet (RestServer keeps it in a static). */
	public static NewsServer startServer() throws Exception {
		// Set before anything runs, so app code that checks external storage finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RestServer.resetCurrentAccount();
		return NewsServer.start(0);
	}

	/** The address as a user types it: host and port, no scheme. */
	public static String address(NewsServer server) {
		return server.url().substring("http://".length());
	}

	/** Types the account into account settings and synchronises, as a user does. */
	public static void signIn(NewsServer server, String login, String password) {
		ActivityController<AccountSettingsActivity> controller = Robolectric.buildActivity(AccountSettingsActivity.class).setup();
		AccountSettingsActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.server)).setText(address(server));
		((EditText) activity.findViewById(R.id.login)).setText(login);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.synchronize).performClick();
		// Account settings finish after a successful synchronisation, so isFinishing shows that
		// the account is stored; a failed one leaves the screen open, and waitUntil fails after 20
		// s.
		waitUntil(activity::isFinishing);
		// The screen is driven through to destroy so that it does not stay alive into the test's
		// next step.
		controller.pause().stop().destroy();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// A fixed deadline of 20 000 ms from now on the wall clock, not on Robolectric's looper
		// clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs the work posted to the main thread, such as an AsyncTask's
			// onPostExecute, which is usually what the condition waits for.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The condition is tested before the deadline, so one that holds on the last round
			// still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the app did not get there in 20 s");
			try {
				// A short sleep gives the background threads time to post their results before the
				// next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked so that waitUntil and the lambdas that call it need no throws
				// clause.
				throw new RuntimeException(e);
			}
		}
	}

	/** Posts to the news server's REST API as another client would; the answer must be res=1. */
	public static JSONObject post(NewsServer server, String path, String contentType, String body) throws Exception {
		// path is relative to /rest/, so "authentication" gives the server's url followed by
		// /rest/authentication.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/rest/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		// With doOutput set, writing the body makes the connection a POST, and getInputStream
		// sends it and reads the reply.
		c.getOutputStream().write(body.getBytes(UTF_8));
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
		// The whole answer is the assertion message, so a failure shows what the server said.
		assertEquals(answer.toString(), 1, answer.getInt("res"));
		return answer;
	}

	/** A token of the stand-in's user whose password is its login, as another client signs in. */
	public static String token(NewsServer server, String login) throws Exception {
		// The login doubles as the password, so token(server, "user") posts
		// {"login":"user","password":"user"} and returns the token from the answer.
		return post(server, "authentication", "application/json",
				new JSONObject().put("login", login).put("password", login).toString()).getString("token");
	}

	/** A GPS fix of 10 m, as the device's receiver gives it. */
	public static Location fix(double lat, double lng, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The accuracy is fixed at 10 m; time is stored as the caller gives it, such as 1 and 2 in
		// GPSTrackerTest.
		l.setAccuracy(10);
		l.setTime(time);
		return l;
	}
}
