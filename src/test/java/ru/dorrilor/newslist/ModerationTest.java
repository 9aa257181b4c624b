/*
 * Tests an admin moderating news from the list reached through the map. setUp signs the device in
 * as admin and has MapJobsTest create three items. The test opens the map, accepts the
 * filtered-messages dialog and builds NewsListActivity_ from the intent the map started. Each
 * act() call performs a context menu action. The test then waits for that action's toast and for
 * the reload toast, whose count falls from 3 to 2 to 1 as archived and deleted items leave the
 * list. It ends by checking that two quick refreshes leave one page, not two.
 */
package ru.dorrilor.newslist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.dorrilor.Host;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.map.MapJobsTest;
import ru.dorrilor.map.NewsMapActivity_;

/**
 * An admin's confirm, archive and delete in the list of the map's news.
 */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		Host.signIn(server, "admin", "admin");
		MapJobsTest.news(server, 3);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Long press on the cell of the news item titled so, then the action of that name. */
	static void act(NewsListActivity list, String title, String action) {
		GridView grid = list.gv;
		int position = 0;
		while (!((ShortNewsExt) grid.getItemAtPosition(position)).getTitle().equals(title))
			position++;
		grid.showContextMenuForChild(grid.getChildAt(position));
		// The context menu appears as an AlertDialog with a list of action names.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Every entry whose text equals the action is clicked, then the main looper is idled so
		// the work it posted runs before the caller's checks.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(action))
				shadowOf(items).performItemClick(i);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only the latest toast is seen, so callers wait for each expected toast in the order they
	 * appear.
	 */
	static void waitForToast(String text) {
		Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Linear search of the server's items by id; null when none matches, which is how the delete
	 * is checked.
	 */
	JSONObject stored(int id) throws Exception {
		for (JSONObject n : server.news())
			if (n.getInt("id") == id)
				return n;
		return null;
	}

	@Test
	public void adminConfirmsArchivesAndDeletesNewsFromTheMapsList() throws Exception {
		NewsMapActivity_ map = MapJobsTest.openMap().get();
		shadowOf(map).clickMenuItem(R.id.filtered_messages);
		// The dialog shown by the filtered-messages menu item is accepted before the list intent
		// is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class, shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals(3, list.gv.getCount());

		// The approval action first asks for a comment. The negative button stores confirmed 2,
		// "not approved", and saves the typed text as the item's first comment.
		act(list, "Новость 2", "Одобрить/не одобрить");
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(comment).getView()).setText("Проверено на месте");
		comment.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("Статус: Не одобрено");
		assertEquals(2, stored(2).getInt("confirmed"));
		JSONObject note = stored(2).getJSONArray("comments").getJSONObject(0);
		assertEquals("Проверено на месте", note.getString("comment"));
		// The list reloads from the server
		waitForToast("Список новостей загружен. Количество: 3");
		// The reloaded item at position 1, "Новость 2", carries the new approval value.
		assertEquals(2, ((ShortNewsExt) list.gv.getItemAtPosition(1)).getConfirmed());

		act(list, "Новость 3", "В архив");
		waitForToast("Отправлено в архив");
		assertEquals("t", stored(3).getString("archive"));
		// Archived items leave this list, so the reload counts 2.
		waitForToast("Список новостей загружен. Количество: 2");

		act(list, "Новость 1", "Удалить");
		waitForToast("Удалено");
		assertNull(stored(1));
		waitForToast("Список новостей загружен. Количество: 1");

		// Refresh tapped twice in a row: the first load's page is dropped, not added to the second's.
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.refresh);
		shadowOf(list).clickMenuItem(R.id.refresh);
		Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Список новостей загружен. Количество: 1", ShadowToast.getTextOfLatestToast());
		// One item, not two: the first refresh's result was not appended to the second's.
		assertEquals(1, list.gv.getCount());
	}
}
