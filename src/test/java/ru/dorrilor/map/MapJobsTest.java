/*
 * Robolectric tests of the news map, its point picker, its period and filter, and the geometry map
 * of a report field. Each test runs against a NewsServer that is started and signed in as "user"
 * before it and stopped after it. The helpers post news through Host.post, open the map the way
 * the home screen does, and wait for the action bar subtitle naming the loaded batch. They also
 * tap or sample pixels at the map centre after moving the camera there. period() and filter()
 * clear the subtitle first, because otherwise the previous batch's subtitle would end the wait at
 * once.
 */
package ru.dorrilor.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.createmessage.CreateMessageActivity;
import ru.dorrilor.formsandactionsonforms.HomeScreenActivity;
import ru.dorrilor.newslist.NewsListActivity_;

/**
 * The news map from the home screen, the map types and layers of both map screens, the
 * period, the filter and the list of the map's news, and the map of a geometry field.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	/**
	 * Set up fresh for every test in setUp; tearDown always stops it.
	 */
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		Host.signIn(server, "user", "user");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends news to the server stand-in through its HTTP API as user, every second one without a point. */
	public static void news(NewsServer server, int count) throws Exception {
		// The token of the signed-in "user" authorises each post.
		String token = Host.token(server, "user");
		// Odd i get the point [37.6, 55.7 + i/1000], longitude first, so i = 9 lands at 55.709,
		// which the first test taps. Even i get none.
		for (int i = 1; i <= count; i++) {
			JSONObject values = new JSONObject().put("title", "Новость " + i).put("text", "Текст " + i).put("news_type_id", 1)
					.put("category", 1).put("news_date", new SimpleDateFormat("dd.MM.yyyy").format(new Date())).put("news_hour", "10").put("news_minute", "00");
			Host.post(server, "news?token=" + token, "application/json", new JSONObject().put("values", values)
					.put("point", i % 2 == 0 ? null : new JSONArray().put(37.6).put(55.7 + i / 1000.0)).toString());
		}
	}

	/** Opens the map from the home screen and waits for its first batch. */
	public static ActivityController<NewsMapActivity_> openMap() throws Exception {
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		home.findViewById(R.id.map_button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Building the map from the home screen's own intent gives it the same extras as a real
		// start.
		ActivityController<NewsMapActivity_> map = Robolectric.buildActivity(NewsMapActivity_.class, intent).setup();
		waitForLoad(map.get(), 1);
		return map;
	}

	static void waitForLoad(NewsMapActivity map, int part) {
		// String.valueOf turns a cleared (null) subtitle into "null", which never matches, so the
		// wait holds until the batch subtitle is set again.
		Host.waitUntil(() -> ("Загружена " + part + " сотня").equals(String.valueOf(map.getSupportActionBar().getSubtitle())));
	}

	/** A tap on the map where the point is, brought to its centre; a marker there shows its info window. */
	static View tap(BaseMapActivity activity, double lat, double lng) {
		// At zoom 17 the point sits at the centre of the view, where the down and up events, 50 ms
		// apart, form a tap.
		activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
		View surface = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The info window is searched for under the surface, so the caller gets the surface back.
		return surface;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * This is a depth-first search that checks the view itself first and returns the first match,
	 * or null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void newsMapLoadsBatchesOfHundredWithMarkersAndInfoWindows() throws Exception {
		// 102 news in total: the first batch holds the newest 100 (3..102), and the 50 odd ones
		// among them have a point.
		news(server, 102);
		NewsMapActivity_ map = openMap().get();
		// The newest 100: 3..102, half of them with a point
		assertEquals("Загружено объектов 100\nОбъектов с точкой 50", ShadowToast.getTextOfLatestToast());
		// 55.709 is the point of news 9, whose title, text and today's date the info window shows.
		View surface = tap(map, 55.709, 37.6);
		assertEquals("Новость 9", text(surface, R.id.title));
		assertEquals("Текст 9", text(surface, R.id.snippet));
		assertEquals(new SimpleDateFormat("d MMMM", new Locale("ru")).format(new Date()), text(surface, R.id.date));

		// The second batch is what remains, news 1 and 2, and only news 1 at 55.701 has a point.
		shadowOf(map).clickMenuItem(R.id.next);
		waitForLoad(map, 2);
		assertEquals("Загружено объектов 2\nОбъектов с точкой 1", ShadowToast.getTextOfLatestToast());
		assertEquals("Новость 1", text(tap(map, 55.701, 37.6), R.id.title));

		// A third batch finds nothing, so tapping where news 1 stood opens no info window.
		shadowOf(map).clickMenuItem(R.id.next);
		waitForLoad(map, 3);
		assertEquals(map.getString(R.string.no_filtered_messages), ShadowToast.getTextOfLatestToast());
		assertNull(tap(map, 55.701, 37.6).findViewById(R.id.title));
	}

	@Test
	public void mapTypeAndLayersAreKeptForTheNextVisitOnBothMaps() throws Exception {
		ActivityController<NewsMapActivity_> first = openMap();
		NewsMapActivity_ news = first.get();
		// Nothing kept yet: the app's own base map (map type NONE)
		assertEquals(GoogleMap.MAP_TYPE_NONE, news.map.getMapType());
		// Hybrid type and the traffic layer are checked after the map is reopened; my_location
		// reads back as off.
		shadowOf(news).clickMenuItem(R.id.map_hybrid);
		shadowOf(news).clickMenuItem(R.id.layers);
		news.findViewById(R.id.traffic).performClick();
		news.findViewById(R.id.my_location).performClick();
		// Back hides the layers panel first
		news.onBackPressed();
		assertEquals(View.GONE, news.findViewById(R.id.layers_panel).getVisibility());
		assertFalse(news.isFinishing());
		// Destroying the first screen makes the second openMap a fresh activity that reads the
		// kept choices.
		first.pause().stop().destroy();

		news = openMap().get();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, news.map.getMapType());
		assertTrue(news.map.isTrafficEnabled() && ((CheckBox) news.findViewById(R.id.traffic)).isChecked());
		assertFalse(news.map.isMyLocationEnabled() || ((CheckBox) news.findViewById(R.id.my_location)).isChecked());

		// The point picker of the report form keeps its own
		for (int visit = 0; visit < 2; visit++) {
			CreateMessageActivity form = Robolectric.setupActivity(CreateMessageActivity.class);
			form.findViewById(R.id.map_button).performClick();
			ActivityController<PointMapActivity_> picker = Robolectric.buildActivity(PointMapActivity_.class,
					shadowOf(form).getNextStartedActivityForResult().intent).setup();
			assertEquals(visit == 0 ? GoogleMap.MAP_TYPE_NONE : GoogleMap.MAP_TYPE_TERRAIN, picker.get().map.getMapType());
			shadowOf(picker.get()).clickMenuItem(R.id.map_terrain);
			picker.pause().stop().destroy();
		}
	}

	/** God's news of the given day (0 today), department and confirmed state, archived or not; those archived have no point. */
	static void news(NewsServer server, String token, int day, int department, int confirmed, boolean archived) throws Exception {
		// The day offset is subtracted in milliseconds with a long literal, so that day * 86400000
		// cannot overflow int.
		JSONObject values = new JSONObject().put("title", "Новость").put("text", "Текст").put("news_type_id", 1).put("category", 1)
				.put("department_id", department).put("news_hour", "10").put("news_minute", "00")
				.put("news_date", new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - day * 86400000L)));
		Host.post(server, "news?token=" + token, "application/json", new JSONObject().put("values", values)
				.put("point", archived ? null : new JSONArray().put(37.6).put(55.7)).toString());
		// The new news' id is taken to be the server's news count right after the post.
		int id = server.news().size();
		// A second post sets the confirmed state, and a third one archives it when asked.
		Host.post(server, "news/" + id + "?token=" + token, "application/json", new JSONObject().put("action", "post").put("confirmed", confirmed).toString());
		if (archived)
			Host.post(server, "news/" + id + "?token=" + token, "application/json", new JSONObject().put("action", "post").put("archive", "t").toString());
	}

	/** Chooses the period at this position in the action bar's list; waits for the map to load again. */
	static String period(NewsMapActivity map, int position) {
		map.getSupportActionBar().setSubtitle(null);
		// The period list is the first Spinner found in the window's views.
		Spinner periods = find(map.getWindow().getDecorView(), Spinner.class);
		// The selection listener is called directly, as a user's choice would call it.
		periods.getOnItemSelectedListener().onItemSelected(periods, null, position, position);
		waitForLoad(map, 1);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The filter screen with these values (null: reset), accepted; waits for the map to load again. */
	static String filter(NewsMapActivity map, String department, String confirmed, String archive) {
		map.getSupportActionBar().setSubtitle(null);
		shadowOf(map).clickMenuItem(R.id.filter);
		ShadowActivity.IntentForResult filter = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(NewsMapActivity.FILTER_REQUEST_CODE, filter.requestCode);
		FilterPreference screen = Robolectric.buildActivity(FilterPreference.class, filter.intent).setup().get();
		// A null department means reset and leaves the preferences as they are.
		if (department != null) {
			((ListPreference) screen.findPreference("filter_department")).setValue(department);
			((ListPreference) screen.findPreference("filter_confirmed")).setValue(confirmed);
			((ListPreference) screen.findPreference("filter_archive")).setValue(archive);
		}
		shadowOf(screen).clickMenuItem(department != null ? R.id.filter_accept : R.id.filter_reset);
		// The filter screen's result code and intent are passed back to the map as its activity
		// result.
		shadowOf(map).receiveResult(filter.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitForLoad(map, 1);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void periodAndFilterChooseTheMapsNewsAndItsInfoOpensTheirList() throws Exception {
		// Five news: yesterday four (department 1 confirmed 1; department 2 confirmed 1;
		// department 2 confirmed 2 archived without a point; department 1 confirmed 0), and today
		// one (department 2 confirmed 1).
		Host.signIn(server, "god", "god");
		String token = Host.token(server, "god");
		news(server, token, 1, 1, 1, false);
		news(server, token, 1, 2, 1, false);
		news(server, token, 1, 2, 2, true);
		news(server, token, 1, 1, 0, false);
		news(server, token, 0, 2, 1, false);
		NewsMapActivity_ map = openMap().get();
		// The action bar offers four periods.
		assertEquals(4, map.getSupportActionBar().getNavigationItemCount());
		// The default period holds only today's news, which has a point.
		assertEquals("Загружено объектов 1\nОбъектов с точкой 1", ShadowToast.getTextOfLatestToast());
		shadowOf(map).clickMenuItem(R.id.next);
		waitForLoad(map, 2);
		// Another period loads from the newest news again: yesterday's four, the archived one too
		assertEquals("Загружено объектов 4\nОбъектов с точкой 3", period(map, 1));
		assertEquals(map.getString(R.string.no_filtered_messages), period(map, 3));
		period(map, 1);

		// The filter: «Лесная охрана» approved, then its archived not approved one, then all not archived
		assertEquals("Загружено объектов 1\nОбъектов с точкой 1", filter(map, "2", "1", "2"));
		assertEquals("Загружено объектов 1\nОбъектов с точкой 0", filter(map, "2", "2", "1"));
		assertEquals("Загружено объектов 3\nОбъектов с точкой 3", filter(map, "0", "3", "0"));

		// The filter's info, then the list of the map's news
		shadowOf(map).clickMenuItem(R.id.filtered_messages);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		// Yesterday in the same pattern as the info text, so both ends of the period match.
		String yesterday = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - 86400000));
		assertEquals("Настройки фильтра:\n\tВедомства: Все\n\tСтатус объектов: Все\n\tСостояние объектов: Не в архиве\nПериод:\n\t"
				+ yesterday + " - " + yesterday + "\n\nЗагружено объектов 3\nОбъектов с точкой 3", shadowOf(info).getMessage().toString());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's posted work, which starts the list.
		ShadowLooper.idleMainLooper();
		NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class, shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals(list.getString(R.string.map_filtered_news), list.getSupportActionBar().getSubtitle());
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		// The grid holds the three news the last filter kept.
		assertEquals(3, grid.getCount());
		// Its cells mark the news with a point, and none as archived
		for (int i = 0; i < 3; i++) {
			assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.have_point)).getDrawable()).getBitmap());
			assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.archived).getVisibility());
		}

		// Reset shows all of yesterday's again
		assertEquals("Загружено объектов 4\nОбъектов с точкой 3", filter(map, null, null, null));
	}

	/** The colour the map shows where the point is, brought to its centre. */
	static int colourAt(GoogleMapActivity activity, double lat, double lng) {
		// Zoom 14 centres the point; the surface is drawn into an ARGB_8888 bitmap and the centre
		// pixel is read. This needs native graphics mode.
		activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
		View surface = activity.getSupportFragmentManager().findFragmentById(R.id.support_map).getView();
		Bitmap shown = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		surface.draw(new Canvas(shown));
		return shown.getPixel(surface.getWidth() / 2, surface.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void geometryFieldOpensTheMapWhichRecordsANamedTrackAndGivesItBack() throws Exception {
		LocationManager lm = (LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		// GPS must be enabled for the map to register location listeners.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CreateMessageActivity form = Robolectric.setupActivity(CreateMessageActivity.class);
		// The report's type 1 has the geometry field "Границы участка"
		Button field = find(form.findViewById(R.id.dynamical_fields), Button.class);
		assertEquals("Указать на карте", field.getText().toString());
		field.performClick();
		ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
		ActivityController<GoogleMapActivity> controller = Robolectric.buildActivity(GoogleMapActivity.class, open.intent).setup();
		GoogleMapActivity map = controller.get();
		// Before any track, blue is absent at the spot the recorded track later crosses.
		assertNotEquals(Color.BLUE, colourAt(map, 55.71, 37.61));
		// The baseline count lets the later check show that exactly one listener is gone.
		int listening = shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();

		map.findViewById(R.id.recordGPSButton).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Обход");
		// Accepting the name starts the recording, and idling runs what the click posted.
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The device is turned: the new screen goes on with the same recording
		map = controller.recreate().get();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			// The fixes are 55.70/37.60, 55.71/37.61 and 55.72/37.62, one second apart;
			// 55.715/37.615 is midway on the line between the last two.
			shadowOf(lm).simulateLocation(Host.fix(55.70 + i / 100.0, 37.60 + i / 100.0, now + i * 1000));
			ShadowLooper.idleMainLooper();
		}
		// No way back while recording
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Идет запись трека!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(map.isFinishing());
		map.findViewById(R.id.stopRecordGPSButton).performClick();
		// Neither the track nor the one started before the name was given listens on, and the
		// map's wait for a first fix ended with it
		assertEquals(listening - 1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// Once stopped, back finishes the map, and its result is passed to the form.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
		shadowOf(form).receiveResult(open.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("Объект указан. Изменить на карте", field.getText().toString());

		// Opened again, the map draws the field's track
		field.performClick();
		open = shadowOf(form).getNextStartedActivityForResult();
		// The reopening intent carries the saved GeoJSON with the track's name.
		assertTrue(open.intent.getStringExtra("GeoJSONObject").contains("Обход"));
		map = Robolectric.buildActivity(GoogleMapActivity.class, open.intent).setup().get();
		assertEquals(Color.BLUE, colourAt(map, 55.71, 37.61));
		assertEquals(Color.BLUE, colourAt(map, 55.715, 37.615));
	}

	@Test
	public void geometryMapOpensWithNoSourceOn() {
		LocationManager lm = (LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the screen has no fix to wait for.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		// Nothing to draw and no source to centre on: the screen still gets as far as its buttons
		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		assertTrue(map.findViewById(R.id.recordGPSButton).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void geometryMapDrawsPointsPolygonsAndLinesOfItsGeoJSON() throws Exception {
		// GeoJSON lists longitude first; the triangle's corners are (37,55), (38,55) and (38,56).
		String json = "{\"type\":\"FeatureCollection\",\"features\":["
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[37.5,55.5]},\"properties\":{\"name\":\"Пост\"}},"
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[37.0,55.0],[38.0,55.0],[38.0,56.0],[37.0,55.0]]]},\"properties\":{\"name\":\"Зона\"}},"
				+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[37.6,55.7],[37.7,55.7]]},\"properties\":{\"name\":\"Путь\"}}]}";
		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class,
				new Intent(MyApp.getAppContext(), GoogleMapActivity.class).putExtra("GeoJSONObject", json)).setup().get();
		// The last feature, a line, brings the camera to its first point
		assertEquals(55.7, map.mMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(37.6, map.mMap.getCameraPosition().target.longitude, 1e-9);
		// GeoJSON gives longitude first: the marker, the polygon's fill and the line stand where they belong
		assertEquals(0xffd32f2f, colourAt(map, 55.5, 37.5));
		// 55.2/37.8 lies inside the triangle: it is right of the edge from (37,55) to (38,56),
		// which reaches 55.8 at 37.8. It would lie outside if the axes were swapped.
		assertEquals(Color.YELLOW, colourAt(map, 55.2, 37.8));
		// 37.65 is the midpoint of the line at 55.7.
		assertEquals(Color.BLUE, colourAt(map, 55.7, 37.65));
		// 55.8/37.2 lies above that edge, which is only at 55.2 there, so it is outside the fill.
		assertNotEquals(Color.YELLOW, colourAt(map, 55.8, 37.2));
	}
}
