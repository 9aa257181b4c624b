/*
 * Drives the "my messages" screen against a local NewsServer started by Host, with reports saved
 * straight to the database by report(). open() reaches the screen the way a user does from the
 * home screen, row() binds and reads a list row, check() ticks a row by touch, and confirm()
 * answers the latest dialog. The list shows the newest report first, so row 0 is the last one
 * saved. The tests cover viewing and reopening, sending from the menu and from the selection mode,
 * the checks made before sending, and deleting.
 */
package ru.dorrilor.mynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import newsserver.NewsServer;
import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.createmessage.CreateMessageActivity;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.formsandactionsonforms.HomeScreenActivity;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.server.RestException;

/** My messages: browse and reopen, send to the server stand-in, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyNewsJobsTest {

	/**
	 * Replaced in sendChecked by a server on the same port, so tearDown stops whichever one is
	 * current.
	 */
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A report as the report form saves it, its files written in my_files (name.jpg photo, .3gp video, else audio). */
	static Message report(String title, String status, String... files) throws Exception {
		// File type follows the name: .jpg is 2 (photo), .3gp is 1 (video), anything else 0
		// (audio); non-photos get 120000 zero bytes.
		ArrayList<MediaItem> media = new ArrayList<MediaItem>();
		for (String name : files) {
			File f = new File(CacheFiles.getDirectory("/my_files/"), name);
			FileOutputStream out = new FileOutputStream(f);
			if (name.endsWith(".jpg"))
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			else
				out.write(new byte[120000]);
			out.close();
			media.add(new MediaItem(f.getAbsolutePath(), name.endsWith(".jpg") ? 2 : name.endsWith(".3gp") ? 1 : 0, 0, 0));
		}
		Message m = new Message();
		m.setTitle(title);
		m.setText("Текст: " + title);
		m.setCategory("Отходы");
		m.setNewsType("Сообщение о нарушении");
		// A null status: saved with no account, so it needs editing.
		m.need_edit = status == null;
		if (status != null)
			m.setStatus(status);
		m.setMedia(media);
		// The first media file is the main photo; the list row shows it instead of noMainPhoto.
		m.setPhotoMain(0);
		Location l = new Location("gps");
		l.setLatitude(55.75);
		l.setLongitude(37.62);
		m.setLocation(l);
		m.saveToDb();
		return m;
	}

	/** My messages opened from the home screen. */
	static MyNewsActivity open() {
		// Opening through the home button checks that the button starts MyNewsActivity_, then
		// builds the activity from that very intent.
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		home.findViewById(R.id.my_messages_button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MyNewsActivity_.class.getName(), intent.getComponent().getClassName());
		MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity_.class, intent).setup().get();
		Host.waitUntil(() -> true);
		return a;
	}

	static ViewHolder row(MyNewsActivity a, int position) {
		// getView binds the row's holder, so the holder read next matches the current data even
		// for rows off screen.
		a.adapter.getView(position, null, a.list);
		return a.adapter.items.get(position).holder;
	}

	/** Checks a row as the user does: a tap in its left seventh. */
	static void check(MyNewsActivity a, int position) {
		// The adapter position is turned into a child index by subtracting the first visible
		// position; x = 2 falls in the row's left seventh, which ticks it rather than opening it.
		View v = a.list.getChildAt(position - a.list.getFirstVisiblePosition());
		int y = v.getTop() + v.getHeight() / 2;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			a.list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, y, 0));
	}

	static void confirm() {
		// Presses the positive button of the most recent dialog, then waits through Host.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true);
	}

	@Test
	public void browseAndReopen() throws Exception {
		MyNewsActivity a = open();
		// No reports yet, so the empty view shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());

		Host.signIn(server, "user", "user");
		report("Свалка у реки", Message.Status.BLANK, "p1.jpg");
		Message sent = report("Дым над заводом", Message.Status.SENDED);
		a = open();
		assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
		assertEquals(2, a.list.getCount());
		// Row 0 is the sent report because it was saved last.
		ViewHolder h = row(a, 0);
		assertEquals("Дым над заводом", h.title.getText().toString());
		assertEquals("Текст: Дым над заводом", h.description.getText().toString());
		assertEquals("Отправлено", h.status.getText().toString());
		// The date reads as news date, a space, then hour:minute, joined as the message returns
		// them.
		assertEquals(sent.getNewsDate() + " " + sent.getNewsHour() + ":" + sent.getNewsMinute(), h.date.getText().toString());
		h = row(a, 1);
		assertEquals("Свалка у реки", h.title.getText().toString());
		assertEquals("Черновик", h.status.getText().toString());
		assertNotSame(a.adapter.noMainPhoto, ((BitmapDrawable) h.image.getDrawable()).getBitmap());

		// A sent report reopens read-only, a draft editable.
		for (int i = 0; i < 2; i++) {
			shadowOf(a.list).performItemClick(i);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(CreateMessageActivity.class.getName(), intent.getComponent().getClassName());
			CreateMessageActivity form = Robolectric.buildActivity(CreateMessageActivity.class, intent).setup().get();
			TextView title = (TextView) form.findViewById(R.id.title);
			assertEquals(i == 0 ? "Дым над заводом" : "Свалка у реки", title.getText().toString());
			// Only the draft, row 1, opens with an editable title.
			assertEquals(i == 1, title.isEnabled());
		}
	}

	/** Every editable report goes out from the menu, the rows below the screen too; a file that is gone is left out. */
	@Test
	public void sendFromMenu() throws Exception {
		Host.signIn(server, "user", "user");
		report("Старое", Message.Status.SENDED);
		Message m = report("Без фото", Message.Status.BLANK, "gone.jpg", "a2.amr");
		// The first media path of "Без фото" is gone.jpg; deleting it makes that report send
		// without its photo.
		new File(m.getMediaPathsList().get(0)[0]).delete();
		// Six more drafts give nine rows, more than fit on screen, so sending must reach rows
		// never laid out.
		for (int i = 1; i <= 6; i++)
			report("Черновик " + i, Message.Status.BLANK);
		report("Свалка у реки", Message.Status.BLANK, "p1.jpg", "v1.3gp", "a1.amr");
		MyNewsActivity a = open();
		shadowOf(a).clickMenuItem(R.id.send);
		Host.waitUntil(() -> {
			for (int i = 0; i < a.list.getCount(); i++)
				if (!row(a, i).status.getText().toString().startsWith("Отправлено"))
					return false;
			return true;
		});
		// A sent row's checkbox gets a green background with alpha 40.
		assertEquals(Color.argb(40, 0, 255, 0), ((ColorDrawable) row(a, 0).cb.getBackground()).getColor());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("gone.jpg"));
		// Row 7 is "Без фото", the only report that lost a file, while the database below still
		// stores plain "Отправлено".
		assertEquals("Отправлено c ошибкой", row(a, 7).status.getText().toString());
		for (Message s : MyApp.getInstance().getDatabase().MESSAGES.getAll())
			assertEquals("Отправлено", s.getStatus());

		List<JSONObject> news = server.news();
		// Eight of nine reports reach the server; "Старое" was already sent and is skipped.
		assertEquals(8, news.size());
		JSONObject n = news.get(0);
		assertEquals("Свалка у реки", n.getString("title"));
		assertEquals(37.62, n.getDouble("lon"), 1e-6);
		// Photos go under "photos", the .3gp under "difvideo" and the .amr under "sounds", each at
		// its full size.
		for (String[] kind : new String[][] { { "photos", "p1.jpg" }, { "difvideo", "v1.3gp" }, { "sounds", "a1.amr" } }) {
			JSONObject file = n.getJSONArray(kind[0]).getJSONObject(0);
			assertEquals(kind[1], file.getString("name"));
			assertEquals(new File(CacheFiles.getDirectory("/my_files/"), kind[1]).length(), new File(file.getString("path")).length());
		}
		n = news.get(7);
		assertEquals("Без фото", n.getString("title"));
		assertEquals(0, n.getJSONArray("photos").length());
		assertEquals("a2.amr", n.getJSONArray("sounds").getJSONObject(0).getString("name"));
	}

	/**
	 * The checked reports go out from the selection mode; a sent one after its resend question. The
	 * server has forgotten the session, so the first, with no file, signs in again on its way.
	 */
	@Test
	public void sendChecked() throws Exception {
		Host.signIn(server, "user", "user");
		report("Дым над заводом", Message.Status.SENDED, "p1.jpg");
		report("Свалка у реки", Message.Status.BLANK);
		report("Не выбран", Message.Status.BLANK);
		server.stop();
		// A new server on the same port has no session, so sending must sign in again.
		server = NewsServer.start(URI.create(server.url()).getPort());
		MyNewsActivity a = open();
		// Rows are "Не выбран", "Свалка у реки", "Дым над заводом"; rows 1 and 2 are ticked.
		check(a, 1);
		check(a, 2);
		assertEquals("Выбрано: 2", a.list.mActionMode.getTitle().toString());
		a.list.mActionMode.getMenu().performIdentifierAction(R.id.send, 0);
		// The already sent report asks before going out again, so nothing is sent until confirm().
		assertEquals("Переотправить сообщение - Дым над заводом?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Host.waitUntil(() -> server.news().size() == 2 && row(a, 1).status.getText().toString().equals("Отправлено")
				&& row(a, 2).status.getText().toString().equals("Отправлено"));
		assertEquals("Черновик", row(a, 0).status.getText().toString());
		// The draft reaches the server first, then the resent report with its photo.
		assertEquals("Свалка у реки", server.news().get(0).getString("title"));
		assertEquals("p1.jpg", server.news().get(1).getJSONArray("photos").getJSONObject(0).getString("name"));
	}

	/** What the send checks: a report that needs editing, nothing to send, no account. */
	@Test
	public void sendChecks() throws Exception {
		report("Дым над заводом", Message.Status.SENDED);
		MyNewsActivity a = open();
		shadowOf(a).clickMenuItem(R.id.send);
		// With only a sent report there is nothing to send, and a toast says so.
		assertEquals("Нет элементов для отправки", ShadowToast.getTextOfLatestToast());

		// A null status marks this report as needing edits; no one is signed in for the next one.
		report("Исправить", null);
		report("Без аккаунта", Message.Status.BLANK);
		MyNewsActivity b = open();
		shadowOf(b).clickMenuItem(R.id.send);
		assertEquals(Message.NEED_EDIT, ShadowToast.getTextOfLatestToast());
		// The draft fails for lack of an account and reports it in a dialog, while the report
		// needing edits keeps the NEED_EDIT text and no news reaches the server.
		Host.waitUntil(() -> row(b, 0).status.getText().toString().equals("Ошибка отправки"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(RestException.NO_ACCOUNT));
		assertEquals(Message.NEED_EDIT, row(b, 1).status.getText().toString());
		assertEquals(0, server.news().size());
	}

	/** The menu deletes the sent reports, the selection mode the checked ones, each after the question. */
	@Test
	public void delete() throws Exception {
		report("Черновик", Message.Status.BLANK);
		report("Отправленное", Message.Status.SENDED);
		report("Ещё черновик", Message.Status.BLANK);
		MyNewsActivity a = open();
		// The menu delete removes only the sent report after the question; then row 0, the newest
		// draft, is ticked and deleted.
		shadowOf(a).clickMenuItem(R.id.delete);
		confirm();
		check(a, 0);
		a.list.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
		confirm();
		assertEquals(1, a.list.getCount());
		List<Message> left = MyApp.getInstance().getDatabase().MESSAGES.getAll();
		assertEquals(1, left.size());
		assertEquals("Черновик", left.get(0).getTitle());
		// Only a draft is left, so the menu delete finds nothing to remove and shows a toast.
		shadowOf(a).clickMenuItem(R.id.delete);
		assertEquals("Нет элементов для удаления", ShadowToast.getTextOfLatestToast());
	}
}
