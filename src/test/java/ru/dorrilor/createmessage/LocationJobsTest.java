/*
 * Tests of the report form's location: a GPS fix from the shadow location manager, a point
 * long-pressed on the map screen, coordinates typed in the edit dialog in three formats, and the
 * location sources screen. Each screen the form starts is built from the intent it started, and
 * its result code and intent are handed back with receiveResult as the platform would. sources
 * switches GPS and network together, and idle runs pending main-looper work so listeners have
 * fired before the assertions.
 */
package ru.dorrilor.createmessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.formsandactionsonforms.GpsManagementActivity;
import ru.dorrilor.location.LocationEditDialog;
import ru.dorrilor.map.PointMapActivity_;

/** The report's location: found, set on the map or typed, or from the sources screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
	/**
	 * The shadow of the application's LocationManager, taken fresh in setUp for each test.
	 */
	ShadowLocationManager gps;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * A GPS fix stamped with the current time; fix(55.75, 37.61, 8) shows in the form as "55.75 ,
	 * 37.61  [8.0]-gps".
	 */
	static Location fix(double lat, double lon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A choice from the list, reported once, by the spinner's layout, as on a device. */
	static void select(Spinner spinner, int position) {
		// setSelection alone does not reach the listener; idling runs the layout pass, which
		// reports the choice once.
		spinner.setSelection(position);
		idle();
	}

	void sources(boolean on) {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	@Test
	public void newReportFindsItsLocation() {
		sources(true);
		CreateMessageActivity form = CaptureJobsTest.fromMyMessages();
		gps.simulateLocation(fix(55.75, 37.61, 8));
		idle();
		// The full text is the failure message; with accuracy 8 the status says the fix is still
		// being refined, and the warning stays visible.
		assertTrue(text(form, R.id.location), text(form, R.id.location).startsWith("55.75 , 37.61  [8.0]-gps "));
		assertEquals("Местоположение найдено. уточняется...", text(form, R.id.location_status));
		assertEquals(View.VISIBLE, form.findViewById(R.id.location_warning_container).getVisibility());
		// Left: the form no longer listens
		CaptureJobsTest.form.pause().stop().destroy();
		assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void pointPickedOnTheMap() {
		sources(true);
		CreateMessageActivity form = CaptureJobsTest.fromMyMessages();
		// The map button passes the current fix as the LatLng extra "point".
		gps.simulateLocation(fix(55.7, 37.6, 30));
		idle();
		form.findViewById(R.id.map_button).performClick();
		IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(55.7, ((LatLng) started.intent.getParcelableExtra("point")).latitude, 1e-9);
		PointMapActivity_ map = Robolectric.buildActivity(PointMapActivity_.class, started.intent).setup().get();
		// A long press up and left of the fix
		View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// A quarter of the width and height lies up and left of the centre; the clock advanced one
		// second between down and up makes the touch a long press.
		float x = surface.getWidth() / 4f, y = surface.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The subtitle shows the pressed point as "lat , lon"; a point up and left means a larger
		// latitude and a smaller longitude than the fix.
		String[] shown = map.getSupportActionBar().getSubtitle().toString().split(" , ");
		assertTrue(Double.parseDouble(shown[0]) > 55.7 && Double.parseDouble(shown[1]) < 37.6);

		// The map's options menu is built on an ActionBarSherlock MenuBuilder and its first item
		// invoked directly; the map's result then sets a user location with accuracy 0.0.
		MenuBuilder menu = new MenuBuilder(map);
		map.onCreateOptionsMenu(menu);
		assertEquals("Использовать", menu.getItem(0).getTitle());
		((MenuItemImpl) menu.getItem(0)).invoke();
		shadowOf(form).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertTrue(text(form, R.id.location), text(form, R.id.location).startsWith(shown[0] + " , " + shown[1] + "  [0.0]-Пользователь "));
		assertEquals("Местоположение введено пользователем", text(form, R.id.location_status));
	}

	@Test
	public void coordinatesTypedInEachFormat() {
		// With both sources off there is no fix, so the edit dialog opens without EXTRA_LOCATION.
		sources(false);
		CreateMessageActivity form = CaptureJobsTest.fromMyMessages();
		form.findViewById(R.id.location).performClick();
		IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertFalse(started.intent.hasExtra(LocationEditDialog.EXTRA_LOCATION));
		LocationEditDialog dialog = Robolectric.buildActivity(LocationEditDialog.class, started.intent).setup().get();
		EditText lat = dialog.findViewById(R.id.latitude), lon = dialog.findViewById(R.id.longitude);
		Spinner format = dialog.findViewById(R.id.format);
		// Nothing typed is no coordinate
		dialog.findViewById(R.id.change).performClick();
		assertEquals("Некорректные данные", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());

		// Degrees, minutes and seconds chosen before typing; checked when the field is left
		select(format, 2);
		lat.setText("5575.20");
		lon.setText("3737.02");
		// Focusing lat then lon makes lat lose focus, which runs the check.
		lat.requestFocus();
		lon.requestFocus();
		assertEquals("Ошибка...\n(Ш) Минуты > 60\n", text(dialog, R.id.warning_box));
		dialog.findViewById(R.id.change).performClick();
		assertEquals("Некорректные данные", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());

		lat.requestFocus();
		lat.setText("5545.20");
		lon.requestFocus();
		// 55 + 45/60 + 20/3600 = 55.755555...
		assertEquals("55.755555", text(dialog, R.id.app_latitude));
		select(format, 1);
		// Format 1 keeps degrees and decimal minutes: 45'20" is 45.333 minutes, and the
		// longitude's 37'02" is 37.033 minutes.
		assertEquals("5545.333", lat.getText().toString());
		assertEquals("3737.033", lon.getText().toString());
		select(format, 0);
		// Format 0 is decimal degrees; the tolerance absorbs the rounding of the conversions.
		assertEquals(55.75555, Double.parseDouble(lat.getText().toString()), 2e-6);
		// Southern and western hemispheres
		dialog.findViewById(R.id.latitude_button).performClick();
		dialog.findViewById(R.id.longitude_button).performClick();
		dialog.findViewById(R.id.change).performClick();
		shadowOf(form).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(-55.75555, form.location.currentLocation.getLatitude(), 2e-6);
		assertEquals(-37.617222, form.location.currentLocation.getLongitude(), 1e-5);
		assertEquals("Местоположение введено пользователем", text(form, R.id.location_status));
	}

	@Test
	public void locationSourcesScreenReturnsAFix() {
		sources(false);
		CreateMessageActivity form = CaptureJobsTest.fromMyMessages();
		// Without sources the location line says it cannot be determined and the warning is shown.
		assertTrue(text(form, R.id.location).startsWith("Определение местоположения невозможно."));
		assertEquals(View.VISIBLE, form.findViewById(R.id.location_warning_container).getVisibility());
		form.findViewById(R.id.location_button).performClick();
		// The location button starts its screen with request code 6.
		assertEquals(6, shadowOf(form).getNextStartedActivityForResult().requestCode);
		form.findViewById(R.id.location_warning).performClick();
		IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		// The controller is kept so pause and resume can stand for returning from the device's
		// settings.
		ActivityController<GpsManagementActivity> controller = Robolectric.buildActivity(GpsManagementActivity.class, started.intent).setup();
		GpsManagementActivity screen = controller.get();
		assertTrue(text(screen, R.id.gps_sources).startsWith("GPS: выключено"));
		// The accept button starts disabled while GPS is off.
		assertFalse(screen.findViewById(R.id.gps_accept).isEnabled());
		// Back from the device's settings with the sources on
		sources(true);
		// Resuming re-reads the sources, and a fix after that lets accept return it.
		controller.pause().resume();
		assertTrue(text(screen, R.id.gps_sources).startsWith("GPS: включено"));
		gps.simulateLocation(fix(55.8, 37.5, 4));
		idle();
		screen.findViewById(R.id.gps_accept).performClick();
		// The screen's result is forwarded; the form shows the fix with accuracy 4.0 from gps and
		// the status for a determined location.
		shadowOf(form).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(text(form, R.id.location), text(form, R.id.location).startsWith("55.8 , 37.5  [4.0]-gps"));
		assertEquals("Местоположение определено", text(form, R.id.location_status));
	}
}
