/*
 * Builds a form from seven stored custom fields and checks how CustomFieldsManager loads saved
 * values, reports them back by field type, validates typed input and hands a geometry field's
 * value to the map and back. setUp writes the account and the field rows to the database first,
 * then reads them into a CustomFieldList, so the manager and its views exist before each test
 * runs. Each test drives the manager through setInitialValues, the views' widgets or
 * onActivityResult. It then reads the result through getValues and dataIsCorrect.
 */
package ru.dorrilor.mngrs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.dorrilor.extmodels.collections.CustomField;
import ru.dorrilor.extmodels.collections.CustomFieldList;
import ru.dorrilor.map.GoogleMapActivity;
import ru.dorrilor.mymodels.Account;

/**
 * The custom fields of a form, stored at synchronisation and built by CustomFieldsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFieldsTest {
	/**
	 * An empty FeatureCollection, used as a geometry value; the map test compares the intent extra
	 * against this exact text.
	 */
	private static final String ROUTE = "{\"type\":\"FeatureCollection\",\"features\":[]}";
	private CustomFieldsManager manager;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// A saved account with a token comes first, as the form is built for an already signed-in
		// user.
		Account account = new Account("http://127.0.0.1:8080", "127.0.0.1:8080", "ivanov", "secret", false);
		account.setToken("t");
		account.saveInDB();
		// Only the title is required ("t"), and its pattern needs a leading Cyrillic capital, so
		// an empty new form is invalid until a title is typed.
		store(1, "title", "string", "", "[А-Я].*", "t", null);
		store(2, "notes", "text", "", "", "f", null);
		store(3, "count", "int", "", "", "f", null);
		store(4, "area", "float", "", "", "f", null);
		// The Java escapes yield [\"мало\",\"много\"], so possible_values holds a JSON array
		// written as a string; "мало" is also the default.
		store(5, "size", "list", "[\\\"мало\\\",\\\"много\\\"]", "", "f", "мало");
		store(6, "place", "geometry", "", "", "f", null);
		store(7, "route", "geometry", "", "", "f", null);
		CustomFieldList list = new CustomFieldList();
		list.fillFromDb();
		// The second argument is passed as 1 for every test; the field list must be filled from
		// the database before this constructor sees it.
		manager = new CustomFieldsManager(list, 1);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Views are added before any test, so the widgets that field() returns already exist when
		// a test types into them.
		manager.addViews(new LinearLayout(activity), activity);
	}

	/**
	 * Writes one field row as the server JSON would carry it: name "Поле <id>", order equal to the
	 * id, min_length 0 and max_length 10 for all. A null default becomes a JSON null and any other
	 * default a quoted string.
	 */
	private void store(int id, String translit, String format, String possibleValues, String regexp, String required,
			String defaultValue) throws JSONException {
		CustomField field = new CustomField();
		field.fillWithJsonData(new JSONObject(String.format("{\"id\":%s,\"name\":\"Поле %s\",\"translit\":\"%s\",\"format\":\"%s\","
				+ "\"group_name\":\"\",\"possible_values\":\"%s\",\"regexp\":\"%s\",\"min_length\":0,\"max_length\":10,"
				+ "\"is_required\":\"%s\",\"default_value\":%s,\"visible\":\"t\",\"is_for_all\":\"t\",\"order\":%s,\"news_type_ids\":[]}",
				id, id, translit, format, possibleValues, regexp, required,
				defaultValue == null ? "null" : "\"" + defaultValue + "\"", id)));
		field.saveToDb();
	}

	/**
	 * Finds a field by its display name across all groups; the names come from store, so "Поле 3"
	 * is the count field. It returns null when no field matches.
	 */
	private Field field(String name) {
		for (FieldGroup group : manager.groups)
			for (Field field : group.fields)
				if (field.getName().equals(name))
					return field;
		return null;
	}

	/**
	 * Re-parses the text of getValues, so the tests read a detached copy with JSON number types:
	 * 12 comes back as Integer and 2.5 as Double.
	 */
	private JSONObject values() throws JSONException {
		return new JSONObject(manager.getValues().toString());
	}

	@Test
	public void savedValuesAreLoadedAndBuiltBackByType() throws Exception {
		// Here place gets its GeoJSON as a nested object; getValues returns it as a string that
		// must be parsed again to read its type. Route is left out and so reports a null value.
		manager.setInitialValues(new JSONObject("{\"title\":{\"field_id\":1,\"value\":\"Свалка\"},"
				+ "\"notes\":{\"field_id\":2,\"value\":\"мост\\nюг\"},\"count\":{\"field_id\":3,\"value\":12},"
				+ "\"area\":{\"field_id\":4,\"value\":2.5},\"size\":{\"field_id\":5,\"value\":\"много\"},"
				+ "\"place\":{\"field_id\":6,\"value\":" + ROUTE + "}}"));
		JSONObject values = values();
		assertEquals(1, values.getJSONObject("title").getInt("field_id"));
		assertEquals("Свалка", values.getJSONObject("title").get("value"));
		assertEquals("мост\nюг", values.getJSONObject("notes").get("value"));
		assertEquals(12, values.getJSONObject("count").get("value"));
		assertEquals(2.5, (Double) values.getJSONObject("area").get("value"), 0);
		assertEquals("много", values.getJSONObject("size").get("value"));
		assertEquals("FeatureCollection", new JSONObject(values.getJSONObject("place").getString("value")).getString("type"));
		assertTrue(values.getJSONObject("route").isNull("value"));
		assertTrue(manager.dataIsCorrect(false));
	}

	@Test
	public void aNewFormKeepsDefaultsAndChecksWhatIsTyped() throws Exception {
		JSONObject values = values();
		assertEquals("мало", values.getJSONObject("size").get("value"));
		assertTrue(values.getJSONObject("count").isNull("value"));
		assertTrue(values.getJSONObject("area").isNull("value"));
		// The title is required
		assertFalse(manager.dataIsCorrect(false));
		// The title starts empty, so the required check fails; the texts below show each rule
		// separately.
		StringField title = (StringField) field("Поле 1");
		title.et.setText("свалка");
		assertNotNull(title.getErrorMessage());
		// This title matches the pattern, so the error here can come from its 13 characters
		// against the max_length of 10 that store gives every field.
		title.et.setText("Свалка у реки");
		assertNotNull(title.getErrorMessage());
		title.et.setText("Свалка");
		assertTrue(manager.dataIsCorrect(false));
		((IntField) field("Поле 3")).et.setText("1.5");
		assertFalse(manager.dataIsCorrect(false));
		((IntField) field("Поле 3")).et.setText("-4");
		((FloatField) field("Поле 4")).et.setText("1.5");
		assertTrue(manager.dataIsCorrect(false));
		assertEquals(-4, values().getJSONObject("count").get("value"));
	}

	@Test
	public void geometryFieldOpensTheMapAndTakesBackItsAnswer() throws Exception {
		// The route value is a JSON string whose quotes are escaped, not an object as in the first
		// test, so both input forms are covered.
		manager.setInitialValues(new JSONObject("{\"route\":{\"field_id\":7,\"value\":\"" + ROUTE.replace("\"", "\\\"") + "\"}}"));
		((GeometryField) field("Поле 7")).button.performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 10 is what onActivityResult below must be called with for the answer to
		// reach the field.
		assertEquals(10, started.requestCode);
		assertEquals(GoogleMapActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(ROUTE, started.intent.getStringExtra("GeoJSONObject"));

		String changed = "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[37.6,55.7]},\"properties\":{}}";
		// The map answers with a changed GeoJSON text under the same extra key that carried the
		// value out.
		manager.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("GeoJSONObject", changed));
		assertEquals(changed, values().getJSONObject("route").get("value"));
		// Only the field that opened the map takes its answer
		assertTrue(values().getJSONObject("place").isNull("value"));
	}
}
