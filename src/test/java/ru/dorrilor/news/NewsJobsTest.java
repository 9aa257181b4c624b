/*
 * Tests the news details screen against a local news server started for each test. setUp signs the
 * device in as "user" and keeps an admin token for the REST helpers. It then posts two items: a
 * full one with four uploaded files, a point, a custom field, approval, archive and a comment, and
 * a bare one. Each test opens an item through open(), which loads the news list online or from the
 * database and hands the chosen ShortNewsExt to NewsActivity_ through the static
 * sTransferShortNewsExt. tearDown clears that static so no item carries into the next test. The
 * tests cover display online, cached and uncached, commenting and replying, map app intents, and
 * edits sent at once or deferred offline.
 */
package ru.dorrilor.news;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import newsserver.NewsServer;
import ru.dorrilor.Host;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.createmessage.DeviceMediaStore;
import ru.dorrilor.extmodels.collections.LazyShortNewsExtList;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.jobjects.transmittable.JEditPackage;
import ru.dorrilor.map.PointMapActivity;
import ru.dorrilor.map.PointMapActivity_;

/**
 * News details: news made on the news server stand-in (a photo, a video, a sound, a
 * file, a point, custom field values and comments), opened as the news list opens them, commented,
 * shown in map apps, edited and sent; the result read back from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsJobsTest.DeviceGeocoder.class)
public class NewsJobsTest {

	/** The device's geocoder: one address for any point. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Ignores the coordinates and maxResults and always returns the same single address, so
		 * the screen's address line is fully predictable: country, admin area and street joined as
		 * "Россия, Москва, Тверская улица".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(new Locale("ru"));
			a.setCountryName("Россия");
			a.setAdminArea("Москва");
			a.setThoroughfare("Тверская улица");
			return Collections.singletonList(a);
		}
	}

	/**
	 * A fresh server for every test; stopped in tearDown.
	 */
	NewsServer server;
	/**
	 * The admin's token, appended by rest() to every setup request. The app itself stays signed in
	 * as "user", so setup posts and the app's own calls come from different accounts.
	 */
	String token;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		Host.signIn(server, "user", "user");
		token = Host.token(server, "admin");
		// The point is given longitude first, as [37.6,55.75]; the screen shows it latitude first,
		// "55.75 , 37.6".
		JSONObject news = new JSONObject("{\"values\":{\"title\":\"Свалка\",\"text\":\"Мусор у <b>реки</b>\",\"news_type_id\":1,"
				+ "\"category\":3,\"custom_fields\":{\"adres\":{\"field_id\":1,\"value\":\"Берег\"}}},\"point\":[37.6,55.75]}");
		// One upload per media array, in the order photo, video, sound, file. The details adapter
		// keeps this order, so its item 0 is the JPEG and item 1 is clip.3gp.
		for (String[] f : new String[][] { { "photos", "a.jpg" }, { "difvideo", "clip.3gp" }, { "sounds", "s.amr" }, { "files", "act.pdf" } })
			news.put(f[0], new JSONArray().put(upload(f[1])));
		// The first item created gets id 1, which is why the next three requests address news/1.
		rest("news", news.toString());
		// Approval and archiving go as two separate post actions, each carrying only its own key.
		rest("news/1", "{\"action\":\"post\",\"confirmed\":1}");
		rest("news/1", "{\"action\":\"post\",\"archive\":\"t\"}");
		rest("news/1/comments", "{\"action\":\"post\",\"comment\":\"Вывезут завтра\"}");
		// A second item with no point, files or comments. The app's list shows it at index 0,
		// ahead of the first item, while server.news() keeps creation order.
		rest("news", "{\"values\":{\"title\":\"Пожар\",\"text\":\"Дым\",\"news_type_id\":1,\"category\":1}}");
	}

	@After
	public void tearDown() {
		NewsActivity.sTransferShortNewsExt = null;
		server.stop();
	}

	JSONObject rest(String path, String body) throws Exception {
		return rest(path, "application/json", body);
	}

	/**
	 * The token goes in the query string so the same helper serves both JSON bodies and the
	 * multipart upload.
	 */
	JSONObject rest(String path, String type, String body) throws Exception {
		return Host.post(server, path + "?token=" + token, type, body);
	}

	/** Uploads a file holding its own name; gives its temporary name on the server. */
	String upload(String name) throws Exception {
		// A hand-built multipart body with boundary "b" and the single field Filedata. The file's
		// content is its own name, so a downloaded copy can later be compared with that name.
		// Returns the server's temporary name from the reply's "name" key.
		return rest("upload/files", "multipart/form-data; boundary=b",
				"--b\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + name + "\"\r\n\r\n" + name + "\r\n--b--\r\n")
				.getString("name");
	}

	/**
	 * Clears the active network so the app's connectivity checks see no network from this point in
	 * the test.
	 */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Opens a news item of the list as NewsListFragment does: the item handed on, its id in the intent. */
	static NewsActivity_ open(int index, boolean online) throws Exception {
		// withArchive is set so the archived first item is among the loaded ones and index 1
		// exists.
		LazyShortNewsExtList list = new LazyShortNewsExtList(online);
		list.getFilter().withArchive = true;
		// Online fetches the next page from the server; offline reads the list already stored in
		// the database, so an offline open only finds items an earlier online load stored.
		if (online)
			list.getNextNews();
		else
			list.fillDataFromDb();
		// index counts within the page just loaded, newest first.
		ShortNewsExt sn = list.getLastDownloadedItems().get(index);
		NewsActivity_.sTransferShortNewsExt = sn;
		Intent intent = NewsActivity_.intent(RuntimeEnvironment.getApplication()).shortNewsId(sn.getId()).get();
		// setup() drives the activity through create, start and resume before the wait below.
		NewsActivity_ a = Robolectric.buildActivity(NewsActivity_.class, intent).setup().get();
		// The statuses come last, after the news, its media and comments
		Host.waitUntil(() -> a.status_edit_spinner.getAdapter() != null);
		return a;
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	@Test
	public void newsDetailsOnlineThenCachedThenNeverCached() throws Exception {
		NewsActivity_ a = open(1, true);
		// The address comes from the geocoder after the other fields, so the assertions wait until
		// it is filled.
		Host.waitUntil(() -> !text(a.address).isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Свалка", text(a.title));
		// The HTML in the text is rendered, so the tags drop out: "Мусор у <b>реки</b>" shows as
		// "Мусор у реки".
		assertEquals("Мусор у реки", text(a.description));
		assertEquals("Сообщение о нарушении", text(a.news_type));
		assertEquals("Отходы", text(a.category));
		assertEquals("Департамент природопользования", text(a.department_title));
		assertEquals("Администраторов Андрей Петрович", text(a.author));
		assertEquals("Новое", text(a.status));
		assertEquals("Утверждено", text(a.confirmed));
		assertEquals("В архиве", text(a.archive));
		assertEquals(View.VISIBLE, a.archive.getVisibility());
		assertEquals("55.75 , 37.6", text(a.location));
		assertEquals("Россия, Москва, Тверская улица", text(a.address));
		// The item was created during the test, so only the current year is checked, which keeps
		// the assertion independent of time of day and date format.
		assertTrue(text(a.news_date).contains(new SimpleDateFormat("yyyy").format(new Date())));
		ArrayList<View> found = new ArrayList<View>();
		// The custom field's value "Берег" must appear in exactly one view of the dynamic fields.
		a.dynamical_fields.findViewsWithText(found, "Берег", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		// Photo, video, sound and file, downloaded into the cache
		assertEquals(4, a.adapter.getCount());
		for (int i = 0; i < 4; i++)
			assertTrue(new File(a.adapter.getItem(i).getFilePath()).isFile());
		// Item 1 is the video; its cached bytes equal "clip.3gp" because upload() wrote the file's
		// name as its content.
		assertEquals("clip.3gp", new String(Files.readAllBytes(new File(a.adapter.getItem(1).getFilePath()).toPath()), UTF_8));
		// A tap on the first gallery item views the cached file itself, with the MIME type taken
		// from the photo.
		a.gallery.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(a.adapter.getItem(0).getFilePath(), view.getData().getPath());
		assertEquals("image/jpeg", view.getType());
		// The approval note and the comment
		assertEquals(2, a.comments.getChildCount());
		assertEquals("Вывезут завтра", text((TextView) a.comments.getChildAt(1).findViewById(R.id.comment_text)));

		// The rest of the test runs offline; the next two opens read the database instead of the
		// server.
		offline();
		NewsActivity_ cached = open(1, false);
		Host.waitUntil(() -> !text(cached.offline_date).isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A cached item shows when it was cached and the same details, media and comments as
		// online.
		assertTrue(text(cached.offline_date).startsWith("Закешировано: "));
		assertEquals("Администраторов Андрей Петрович", text(cached.author));
		assertEquals(4, cached.adapter.getCount());
		assertEquals(2, cached.comments.getChildCount());

		// Index 0 was never opened online, so it has no cached details: a notice appears and the
		// activity stays open.
		NewsActivity_ never = open(0, false);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(never.getString(R.string.no_news_cache), shadowOf(notice).getMessage().toString());
		Host.waitUntil(() -> text(never.offline_date).equals("Не закешировано"));
		// Exactly one dialog in the whole test, which proves the online and cached opens showed
		// none.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertFalse(never.isFinishing());
	}

	@Test
	public void commentAndReply() throws Exception {
		// Index 0 is the bare item, with no point and no comments.
		NewsActivity_ a = open(0, true);
		// A news item with no point and no comments
		assertEquals(View.VISIBLE, a.location_empty.getVisibility());
		assertEquals(View.VISIBLE, a.no_comments.getVisibility());
		// An empty comment is refused locally with a toast and nothing is sent.
		a.send_comment.performClick();
		assertEquals("Пустой комментарий опубликован быть не может", ShadowToast.getTextOfLatestToast());
		a.my_comment.setText("Дым виден с дороги");
		a.send_comment.performClick();
		// Both the new row and the success toast are awaited, since the row appears only after the
		// server accepts the comment.
		Host.waitUntil(() -> a.comments.getChildCount() == 1 && "Комментарий опубликован".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.no_comments.getVisibility());
		// The reply button on the comment opens a dialog whose content view is the text input for
		// the reply.
		a.comments.getChildAt(0).findViewById(R.id.comment_this).performClick();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(box).getView()).setText("Уже потушили");
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> a.comments.getChildCount() == 2);
		// The reply follows the comment it answers, indented
		View reply = a.comments.getChildAt(1);
		assertEquals("Уже потушили", text((TextView) reply.findViewById(R.id.comment_text)));
		assertEquals(10, ((LinearLayout.LayoutParams) reply.getLayoutParams()).leftMargin);
		// Index 1 in server order is the bare item, the one just commented.
		JSONArray comments = server.news().get(1).getJSONArray("comments");
		// The reply is stored with reference_id pointing at the first comment's id, which links it
		// to the comment it answers.
		assertEquals(comments.getJSONObject(0).getInt("id"), comments.getJSONObject(1).getInt("reference_id"));
		// The reply is stored under the device's signed-in user, not under the admin whose token
		// made the item.
		assertEquals("Пользователев Иван Сергеевич", comments.getJSONObject(1).getString("fio"));
	}

	@Test
	public void mapAndNavigationAppsOrTheirMarketPages() throws Exception {
		NewsActivity_ a = open(1, true);
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		ComponentName google = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		// The maps activity is registered for ACTION_VIEW with geo and http schemes so that the
		// screen's resolution check finds it.
		pm.addActivityIfNotPresent(google);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("geo");
		view.addDataScheme("http");
		pm.addIntentFilterForActivity(google, view);
		ComponentName yandex = new ComponentName("ru.yandex.yandexmaps", "ru.yandex.yandexmaps.MapActivity");
		pm.addActivityIfNotPresent(yandex);
		// The second map app answers only its own show-point action, with no data scheme.
		pm.addIntentFilterForActivity(yandex, new IntentFilter("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP"));

		a.findViewById(R.id.google_on_map).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(google, started.getComponent());
		// An explicit component and a geo URI with the point latitude first: 55.75 then 37.6.
		assertEquals("geo:0,0?q=55.75,37.6", started.getDataString());
		a.findViewById(R.id.yandex_on_map).performClick();
		started = shadowOf(a).getNextStartedActivity();
		assertEquals("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP", started.getAction());
		// This app gets the point as float extras "lat" and "lon", not as a URI.
		assertEquals(55.75f, started.getFloatExtra("lat", 0), 0);
		assertEquals(37.6f, started.getFloatExtra("lon", 0), 0);
		// The navigator is missing: its market page
		a.findViewById(R.id.yandex_navigation).performClick();
		assertEquals("market://details?id=ru.yandex.yandexnavi", shadowOf(a).getNextStartedActivity().getDataString());
		// Removing the maps package makes the navigation button fall back to that package's market
		// page, the same way as the missing navigator.
		pm.removePackage("com.google.android.apps.maps");
		a.findViewById(R.id.google_navigation).performClick();
		assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void editAndSendOnlineOrDeferred() throws Exception {
		NewsActivity_ a = open(1, true);
		// Spinner position 3 is sent as assigned_status 4, as the server check below shows.
		// Offline, position 1 becomes "2", so status ids here run one above the spinner position.
		a.status_edit_spinner.setSelection(3);
		// A photo from the camera
		DeviceMediaStore.install();
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "camera";
		// Registers an app for image capture so the camera button finds a handler and starts it
		// for a result.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
		a.findViewById(R.id.new_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// Writes a JPEG to the URI the screen passed in EXTRA_OUTPUT, as a camera app would,
		// before the result is delivered.
		try (OutputStream out = a.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data; the photo is taken from the output URI, and the adapter
		// grows from 4 to 5.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(5, a.adapter.getCount());
		// A new point from the map picker
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its text in the whole window because the test has no id for it.
		a.getWindow().getDecorView().findViewsWithText(found, "Изменить местоположение", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PointMapActivity_.class.getName(), map.intent.getComponent().getClassName());
		// The map picker's reply: the new latitude and longitude as extras under
		// PointMapActivity's keys.
		shadowOf(a).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra(PointMapActivity.LATITUDE, 55.8).putExtra(PointMapActivity.LONGITUDE, 37.7));
		// A custom field's value
		found.clear();
		// The custom field is found by its current value and edited in place; the send must pick
		// up the view's text.
		a.dynamical_fields.findViewsWithText(found, "Берег", View.FIND_VIEWS_WITH_TEXT);
		((TextView) found.get(0)).setText("Берег реки");

		// The send runs in the background; the activity finishes with RESULT_OK only after the
		// server accepts it.
		shadowOf(a).clickMenuItem(R.id.update_upload);
		Host.waitUntil(a::isFinishing);
		assertEquals("Обновление выполнено", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Server index 0 is the first item, the one being edited.
		JSONObject n = server.news().get(0);
		assertEquals(4, n.getInt("assigned_status"));
		// Two photos: the uploaded one plus the camera's.
		assertEquals(2, n.getJSONArray("photos").length());
		assertEquals(55.8, n.getDouble("lat"), 0);
		assertEquals(37.7, n.getDouble("lon"), 0);
		assertEquals("Берег реки", n.getJSONObject("custom_fields").getJSONObject("adres").getString("value"));
		// After an online send no pending edit for id 1 is left in the database.
		assertNull(JEditPackage.getFromDb(1));

		// Offline the edit is kept for the news list's upload
		NewsActivity_ b = open(1, true);
		// The screen is opened online and the network is cut just before sending. The send then
		// takes the offline path and finishes at once, which is why isFinishing is asserted
		// without waiting.
		offline();
		b.status_edit_spinner.setSelection(1);
		shadowOf(b).clickMenuItem(R.id.update_upload);
		assertTrue(b.isFinishing());
		assertEquals("Обновление отложено", ShadowToast.getTextOfLatestToast());
		// The kept edit holds the status as a string; the server still has the earlier 4, so
		// nothing was sent.
		assertEquals("2", JEditPackage.getFromDb(1).assigned_status);
		assertEquals(4, server.news().get(0).getInt("assigned_status"));
	}
}
