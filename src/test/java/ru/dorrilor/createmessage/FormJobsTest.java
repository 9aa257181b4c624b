/*
 * Tests of a signed-in user's report form against a local news server that is started before and
 * stopped after each test. withText and field find the dynamically built custom fields by their
 * label text, and saved reads the stored message. One test fills every field of a news type and
 * checks the JSON saved for it; the other saves a draft after warnings, reopens it from my
 * messages, leaves it with a changed title, and reopens it once its news type is no longer listed.
 */
package ru.dorrilor.createmessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.mynews.MyNewsActivity_;

/** A signed-in user's report: its news type's custom fields; a draft saved, reopened, left. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {
	/**
	 * Started in setUp with a signed-in user and stopped in tearDown, so each test gets its own
	 * server.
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

	/** The view showing this text. */
	static View withText(ViewGroup group, String text) {
		// Depth-first search for the first TextView whose text equals the given text exactly; null
		// when none matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString()))
				return child;
			// AdapterViews such as spinners are not searched, so item text inside a spinner cannot
			// be mistaken for a label.
			View found = child instanceof ViewGroup && !(child instanceof AdapterView) ? withText((ViewGroup) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The field named so: a check box, or the view under its header. */
	static View field(ViewGroup fields, String name) {
		// A check box carries its own label, so it is the field itself; any other label is a
		// header, and the field is the next child in the same parent. A missing label gives null.
		View label = withText(fields, name);
		if (label == null || label instanceof CheckBox)
			return label;
		ViewGroup group = (ViewGroup) label.getParent();
		return group.getChildAt(group.indexOfChild(label) + 1);
	}

	static Message saved() {
		// Takes the first stored row; the callers have stored exactly one message by then.
		return MyApp.getInstance().getDatabase().MESSAGES.getAll().get(0);
	}

	@Test
	public void newsTypeBuildsItsFieldsAndTheirValuesAreSaved() throws Exception {
		CreateMessageActivity form = CaptureJobsTest.fromMyMessages();
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.dynamical_fields);
		// The first news type has an address field but no area field; choosing type 1 rebuilds the
		// fields with both.
		assertNotNull(field(fields, "Адрес места"));
		assertNull(field(fields, "Площадь, га"));
		LocationJobsTest.select(form.newsType, 1);

		((EditText) field(fields, "Адрес места")).setText("ул. Лесная, 5");
		((EditText) field(fields, "Описание обстановки")).setText("Дым\nогонь");
		((CheckBox) field(fields, "Нужна срочная помощь")).setChecked(true);
		((EditText) field(fields, "Число пострадавших")).setText("3");
		((EditText) field(fields, "Площадь, га")).setText("1.5");
		// DatePicker months are zero-based, so the month argument 2 appears as 03 in the saved
		// value.
		field(fields, "Дата обнаружения").findViewById(R.id.date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocationJobsTest.select((Spinner) field(fields, "Степень опасности"), 2);
		field(fields, "Границы участка").performClick();
		IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
		// The area field starts the map with request code 10; its GeoJSONObject extra is saved
		// verbatim as the granitsy value.
		assertEquals(10, map.requestCode);
		String area = "{\"type\":\"Point\",\"coordinates\":[37.5,55.7]}";
		shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("GeoJSONObject", area));

		shadowOf(form).clickMenuItem(R.id.create);
		// Saving from the menu shows a confirmation here, and the positive answer stores the
		// message.
		CaptureJobsTest.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Лесной пожар", saved().getNewsType());
		JSONObject values = new JSONObject(saved().getCustomFields());
		// Each custom field is saved as an object under its key, holding field_id and value.
		assertEquals(1, values.getJSONObject("adres").getInt("field_id"));
		// Key and expected value alternate; the spinner's value is its item text, the check box's
		// is true.
		String[] expected = { "adres", "ул. Лесная, 5", "opisanie", "Дым\nогонь", "srochno", "true", "postradavshie", "3", "ploshad",
				"1.5", "opasnost", "Высокая", "granitsy", area };
		// String.valueOf compares values as text whether the JSON holds a string, a number or a
		// boolean.
		for (int i = 0; i < expected.length; i += 2)
			assertEquals(expected[i + 1], String.valueOf(values.getJSONObject(expected[i]).get("value")));
		// Only the date part is fixed; a time follows it.
		assertTrue(values.getJSONObject("data_obnaruzheniya").getString("value").startsWith("05.03.2024 "));
	}

	@Test
	public void draftIsSavedReopenedFromMyMessagesAndLeftWithChanges() {
		// GPS is enabled so the fix simulated later reaches the form.
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CreateMessageActivity form = CaptureJobsTest.fromMyMessages();
		MyNewsActivity_ myMessages = CaptureJobsTest.myMessages;
		form.description.setText("Дым над лесом");
		shadowOf(form).clickMenuItem(R.id.create);
		// The dialog lists every problem: no title and no location; the negative answer keeps the
		// form open to fix them.
		assertEquals("Сохранить объект?\nимеются следующие замечания:\n- Отсутствует заголовок\n- Местоположение не определено",
				CaptureJobsTest.dialogMessage());
		CaptureJobsTest.click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(form.isFinishing());

		form.title.setText("Пожар");
		// With a title, a fix and a category there are no warnings, so the menu saves at once,
		// toasts and sets RESULT_OK.
		shadowOf(locationManager).simulateLocation(LocationJobsTest.fix(55.75, 37.61, 8));
		LocationJobsTest.select(form.category, 2);
		shadowOf(form).clickMenuItem(R.id.create);
		assertEquals("Сохранено", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Message draft = saved();
		assertEquals("Пожар", draft.getTitle());
		assertEquals("Отходы", draft.getCategory());
		assertEquals("Черновик", draft.getStatus());
		assertEquals(55.75, draft.getLocation().getLatitude(), 0);

		// Forwarding the form's result lets my messages reload its list, which then holds the one
		// draft.
		shadowOf(myMessages).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		ListView list = (ListView) myMessages.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		CreateMessageActivity reopened = Robolectric.buildActivity(CreateMessageActivity.class,
				shadowOf(myMessages).getNextStartedActivityForResult().intent).setup().get();
		// A reopened draft uses the edit title and restores title, category and the location line
		// with accuracy and provider.
		assertEquals(reopened.getString(R.string.edit_message_title), reopened.getTitle().toString());
		assertEquals("Пожар", reopened.title.getText().toString());
		assertEquals("Отходы", reopened.category.getSelectedItem().toString());
		assertTrue(LocationJobsTest.text(reopened, R.id.location).startsWith("55.75 , 37.61  [8.0]-gps"));

		reopened.title.setText("Лесной пожар");
		// Leaving with a changed title lists the changed fields; the negative answer finishes the
		// form, and the stored row still is the only one and carries the new title.
		reopened.onBackPressed();
		assertEquals("Выйти без сохранения данных?\n- Заголовок\n", CaptureJobsTest.dialogMessage());
		CaptureJobsTest.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(reopened.isFinishing());
		assertEquals(1, MyApp.getInstance().getDatabase().MESSAGES.getAll().size());
		assertEquals("Лесной пожар", saved().getTitle());

		// A news type the server no longer lists: the type list starts at its first entry
		draft = saved();
		// Changed straight in the database to a type the server does not list; the reopened form
		// keeps the category and falls back to the first type.
		draft.setNewsType("Снятый тип");
		draft.saveToDb();
		shadowOf(myMessages).receiveResult(reopened.getIntent(), Activity.RESULT_OK, null);
		list.performItemClick(null, 0, 0);
		reopened = Robolectric.buildActivity(CreateMessageActivity.class, shadowOf(myMessages).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Отходы", reopened.category.getSelectedItem().toString());
		assertEquals(0, reopened.newsType.getSelectedItemPosition());
	}
}
