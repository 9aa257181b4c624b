/*
 * Tests the tabbed news list: one NewsListFragment grid per status, plus "Все" and "Мои". The
 * helpers create news as different users through the app's own REST classes and set status,
 * approval or archive as admin. They also switch connectivity, open the list from the home
 * screen's button, and wait until the selected tab holds an exact number of items. browseByTab
 * covers tabs, paging, the refresh button, pull-to-refresh, opening an item, offline caches and an
 * account with no statuses. filter drives the filter screen, which restarts the list.
 * uploadDeferredEdits sends an edit stored as a JEditPackage.
 */
package ru.dorrilor.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import newsserver.NewsServer;
import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.formsandactionsonforms.HomeScreenActivity;
import ru.dorrilor.jobjects.transmittable.JAuthentication;
import ru.dorrilor.jobjects.transmittable.JEditPackage;
import ru.dorrilor.jobjects.transmittable.JMessage;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mngrs.UploadingFile;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.news.NewsActivity_;
import ru.dorrilor.server.Rest;

/** The server news list: tabs and endless grids, the filter, deferred edits sent. */
@RunWith(RobolectricTestRunner.class)
public class NewsListJobsTest {

	/**
	 * A fresh server per test; stopped in tearDown.
	 */
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// A touch screen: no selection follows the grid's last row.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// The device's own account; "Мои" then means this user's items.
		Host.signIn(server, "user", "user");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A token of login (password = login) from the server stand-in. */
	String token(String login) throws Exception {
		// Authenticates an Account whose password equals the login and returns the "token" from
		// the reply; each call asks the server again.
		return Rest.requestPost(server.url() + "/rest/authentication",
				new JAuthentication(new Account(server.url(), Host.address(server), login, login, false)).getJSONStringer()).getString("token");
	}

	/** A 40x30 photo in my_files, where the app keeps captured media. */
	static File photo() throws Exception {
		// The 40x30 size lets browseByTab check the thumbnail's width.
		File f = new File(CacheFiles.getDirectory("/my_files/"), "p.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** A news item sent as login through the app's JMessage, its photo uploaded first when photo. */
	void news(String login, final String name, boolean photo) throws Exception {
		// The token belongs to login, so the item's author is that user, not the device's account.
		String token = token(login);
		final List<String> uploaded = new ArrayList<String>();
		if (photo) {
			// The upload runs synchronously on the test thread with a progress callback that does
			// nothing; its temporary name is then sent with the news.
			UploadingFile upload = new UploadingFile(new URL(server.url() + "/rest/upload/photos?token=" + token), photo(), (o, d) -> {});
			upload.run();
			uploaded.add(upload.getUploadedFileTempName());
		}
		// An anonymous subclass whose initializer fills the message fields; photosName reuses the
		// photos array, so the names are the temporary names.
		JMessage m = new JMessage() {
			{
				title = name;
				text = "Текст";
				newsType = "Сообщение о нарушении";
				category = "Отходы";
				newsDate = "05.03.2024";
				newsHour = "10";
				newsMinute = "00";
				photos = uploaded.toArray(new String[0]);
				photosName = photos;
			}
		};
		// The server answers res 1 for an accepted item.
		assertEquals(1, Rest.requestPost(server.url() + "/rest/news?token=" + token, m.getJSONStringer()).getInt("res"));
	}

	/** The status (as the details screen sends it), approval or archive (as moderation does) of news id, set by an admin. */
	void set(int id, String key, Object value) throws Exception {
		// A status goes to news/{id}/update with only that key. Any other key goes to news/{id}
		// with action "post". For example, set(2, "archive", "t") posts
		// {"action":"post","archive":"t"} to news/2.
		boolean status = key.equals("assigned_status");
		JSONStringer js = new JSONStringer().object();
		if (!status)
			js.key("action").value("post");
		Rest.requestPost(server.url() + "/rest/news/" + id + (status ? "/update" : "") + "?token=" + token("admin"), js.key(key).value(value).endObject());
	}

	static void online(boolean online) {
		// Online means a connected Wi-Fi network; offline means no active network at all.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The news list opened from the home screen's button. */
	static NewsListTabManager open() {
		// The list is started the way a user starts it, and its activity is built from the intent
		// the home screen started.
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		home.findViewById(R.id.cku_mesages_button).performClick();
		return Robolectric.buildActivity(NewsListTabManager.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** The selected tab's grid once it holds count news. */
	static NewsListFragment loaded(NewsListTabManager a, int count) {
		// Waits for the tab's fragment, its view and an exact item count, so a test can wait for a
		// page that is still loading.
		Host.waitUntil(() -> tab(a) != null && tab(a).getView() != null && tab(a).adapter.getElementsList().size() == count);
		return tab(a);
	}

	static NewsListFragment tab(NewsListTabManager a) {
		// The fragment is looked up by the selected tab's tag, so it follows tab changes.
		return (NewsListFragment) a.getSupportFragmentManager().findFragmentByTag((String) a.getSupportActionBar().getSelectedTab().getTag());
	}

	static String titles(NewsListFragment f) {
		List<String> t = new ArrayList<String>();
		for (ShortNewsExt s : f.adapter.getElementsList())
			t.add(s.getTitle());
		return t.toString();
	}

	static NewsAdapter.ViewHolder cell(NewsListFragment f, int position) {
		// Builds a fresh cell with no recycled view and returns the holder stored in its tag.
		return (NewsAdapter.ViewHolder) f.adapter.getView(position, null, f.gv).getTag();
	}

	/** A pull-down more than 80 dp from the top of v. */
	static void pull(View v) {
		// The pull goes 80 dp plus 20 px below a start at y 10. At density 1 that is down at 10,
		// move at 50, up at 100: a 90 px pull, more than 80 dp.
		float down = 80 * v.getResources().getDisplayMetrics().density + 20;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, down / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, down, 0));
	}

	@Test
	public void browseByTab() throws Exception {
		// Eight items by the user, ids 1 to 8, then the admin's item with a photo as id 9.
		for (int i = 1; i <= 8; i++)
			news("user", "Новость " + i, false);
		news("admin", "Чужая", true);
		set(3, "assigned_status", "2");
		NewsListTabManager a = open();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getSupportActionBar().getTabCount(); i++)
			names.add(a.getSupportActionBar().getTabAt(i).getText().toString());
		assertEquals("[Все, Новое, В работе, Выполнено, Мои]", names.toString());
		assertEquals("Онлайн", a.getSupportActionBar().getSubtitle());
		// The first tab shown is the status "В работе".
		assertEquals("[Новость 3]", titles(loaded(a, 1)));

		// "Все": a first page of 7, the rest as the grid scrolls; a cell's photo, icons, title and date.
		a.getSupportActionBar().setSelectedNavigationItem(0);
		// The first page holds 7 items; the newest, the admin's, comes first.
		NewsListFragment f = loaded(a, 7);
		NewsAdapter.ViewHolder c = cell(f, 0);
		assertEquals("Чужая", c.titleView.getText().toString());
		// The cell's photo is the uploaded 40x30 picture.
		assertEquals(40, ((BitmapDrawable) c.mainPhotoView.getDrawable()).getBitmap().getWidth());
		assertNotNull(c.categoryLogoView.getDrawable());
		assertNotNull(c.confirmedView.getDrawable());
		assertTrue(c.newsDateView.getText().toString().matches("\\d+ \\S+"));
		// Selecting the last loaded row asks for the next page, which brings the total to 9.
		f.gv.setSelection(6);
		assertEquals("[Чужая, Новость 8, Новость 7, Новость 6, Новость 5, Новость 4, Новость 3, Новость 2, Новость 1]", titles(loaded(a, 9)));
		// "Мои": the user's own.
		a.getSupportActionBar().setSelectedNavigationItem(4);
		// "Мои" leaves out the admin's item, so its second page ends at 8.
		loaded(a, 7).gv.setSelection(6);
		assertEquals("[Новость 8, Новость 7, Новость 6, Новость 5, Новость 4, Новость 3, Новость 2, Новость 1]", titles(loaded(a, 8)));

		// An empty tab's refresh button and a pull-down on a grid at its top reload them.
		a.getSupportActionBar().setSelectedNavigationItem(3);
		View refresh = loaded(a, 0).getView().findViewById(R.id.refresh);
		Host.waitUntil(refresh::isShown);
		set(5, "assigned_status", "4");
		refresh.performClick();
		assertEquals("[Новость 5]", titles(loaded(a, 1)));
		a.getSupportActionBar().setSelectedNavigationItem(0);
		news("user", "Свежая", false);
		// The tab still holds its 9 loaded items; "Свежая" appears only after the pull.
		f = loaded(a, 9);
		f.gv.setSelection(0);
		Host.waitUntil(() -> true);
		pull(f.gv);
		// A pull replaces the grid with a new first page of 7 rather than adding to the 9.
		assertEquals("[Свежая, Чужая, Новость 8, Новость 7, Новость 6, Новость 5, Новость 4]", titles(loaded(a, 7)));

		// A tap opens the news item.
		shadowOf(tab(a).gv).performItemClick(1);
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(NewsActivity_.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(9, opened.intent.getIntExtra("shortNewsId", 0));

		// A pull, and the screen left before the refresh's second is over.
		ActivityController<NewsListTabManager> left = Robolectric.buildActivity(NewsListTabManager.class, a.getIntent()).setup();
		pull(loaded(left.get(), 1).gv);
		left.pause().stop().destroy();
		long end = System.currentTimeMillis() + 1500;
		Host.waitUntil(() -> System.currentTimeMillis() > end);

		// Offline: each tab's cached pages.
		online(false);
		a = open();
		assertEquals("Оффлайн", a.getSupportActionBar().getSubtitle());
		assertEquals("[Новость 3]", titles(loaded(a, 1)));
		a.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals("[Свежая, Чужая, Новость 8, Новость 7, Новость 6, Новость 5, Новость 4]", titles(loaded(a, 7)));
		a.getSupportActionBar().setSelectedNavigationItem(4);
		assertEquals("[Новость 8, Новость 7, Новость 6, Новость 5, Новость 4, Новость 3, Новость 2, Новость 1]", titles(loaded(a, 8)));

		// No status kept for the account: "Все" and "Мои", and "Мои" shown.
		MyApp.getInstance().getDatabase().STATUSES.deleteAll(MyApp.getInstance().getAccount().getServerURL());
		a = open();
		assertEquals(2, a.getSupportActionBar().getTabCount());
		assertEquals("[Новость 8, Новость 7, Новость 6, Новость 5, Новость 4, Новость 3, Новость 2, Новость 1]", titles(loaded(a, 8)));
	}

	/** The filter screen from the list's menu; the list comes back with its result. */
	static NewsListTabManager filter(NewsListTabManager a, String confirmed, boolean archive, int button) {
		// The filter screen is started for a result and built from that intent. Its result code is
		// passed back to the list, which finishes and starts a new list; that new one is built and
		// switched to "Все".
		shadowOf(a).clickMenuItem(R.id.filter);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		NewsFilterPreference p = Robolectric.buildActivity(NewsFilterPreference.class, started.intent).setup().get();
		((ListPreference) p.findPreference("news_filter_confirmed")).setValue(confirmed);
		((CheckBoxPreference) p.findPreference("news_filter_archive")).setChecked(archive);
		shadowOf(p).clickMenuItem(button);
		assertTrue(p.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(p).getResultCode(), null);
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(NewsListTabManager.class, shadowOf(a).getNextStartedActivity()).setup().get();
		a.getSupportActionBar().setSelectedNavigationItem(0);
		return a;
	}

	@Test
	public void filter() throws Exception {
		// Item 1 is approved, item 2 is approved and archived, item 3 is neither; by default the
		// list shows 3 and 1.
		for (int i = 1; i <= 3; i++)
			news("user", "Новость " + i, false);
		set(1, "confirmed", 1);
		set(2, "confirmed", 1);
		set(2, "archive", "t");
		NewsListTabManager a = open();
		a.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals("[Новость 3, Новость 1]", titles(loaded(a, 2)));
		// Approved ones, the archive too.
		a = filter(a, "1", true, R.id.filter_accept);
		assertEquals("[Новость 2, Новость 1]", titles(loaded(a, 2)));
		// Reset: any approval, no archive.
		a = filter(a, "2", true, R.id.filter_reset);
		assertEquals("[Новость 3, Новость 1]", titles(loaded(a, 2)));
	}

	@Test
	public void uploadDeferredEdits() throws Exception {
		news("user", "Новость 1", false);
		news("user", "Новость 2", false);
		NewsListTabManager a = open();
		// With nothing stored, the upload only shows a toast.
		shadowOf(a).clickMenuItem(R.id.update_upload);
		assertEquals("Отложенные обновления отсутствуют", ShadowToast.getTextOfLatestToast());

		// An edit of news 2 kept offline as the details screen keeps it: a new status, a photo, a place.
		JEditPackage edit = new JEditPackage(2);
		edit.setLocation(55.75, 37.62);
		edit.assigned_status = "4";
		edit.setMedia(Arrays.asList(new MediaItem(photo().getPath(), 2, 0, 0)));
		edit.customFields = "{}";
		edit.saveToDb();
		online(false);
		a = open();
		a.getSupportActionBar().setSelectedNavigationItem(0);
		// Offline, the upload shows a network dialog instead of sending.
		shadowOf(a).clickMenuItem(R.id.update_upload);
		assertEquals("Сеть недоступна", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		online(true);
		a = open();
		a.getSupportActionBar().setSelectedNavigationItem(0);
		NewsListFragment f = loaded(a, 2);
		// Position 0 is item 2, the newest, so only its cell shows the pending-edit marker.
		assertEquals(View.VISIBLE, cell(f, 0).updateView.getVisibility());
		assertEquals(View.GONE, cell(f, 1).updateView.getVisibility());
		shadowOf(a).clickMenuItem(R.id.update_upload);
		// The progress message shows 1 in brackets while the one stored edit is sent.
		assertEquals("Выполняется обновление [1]", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Host.waitUntil(a::isFinishing);
		assertEquals("Обновление выполнено", ShadowToast.getTextOfLatestToast());
		// Server index 1 is item 2.
		JSONObject n = server.news().get(1);
		assertEquals(4, n.getInt("assigned_status"));
		assertEquals(55.75, n.getDouble("lat"), 1e-9);
		// The photo keeps its file name, p.jpg, on the server.
		assertEquals("p.jpg", n.getJSONArray("photos").getJSONObject(0).getString("name"));
		assertTrue(MyApp.getInstance().getDatabase().EDIT_PACKAGES.getIds().isEmpty());
		// The sent edit stays in the table, marked as sent.
		List<JEditPackage> kept = MyApp.getInstance().getDatabase().EDIT_PACKAGES.getAll();
		assertEquals(1, kept.size());
		assertFalse(kept.get(0).need_send);
	}
}
