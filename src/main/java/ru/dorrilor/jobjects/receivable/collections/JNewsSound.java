/*
 * Parses one extra-menu audio entry from JSON into id, num, name, description and extension. Each
 * key is required, so a missing one throws JSONException.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

/**Аудио-файл в доп. меню*/
public class JNewsSound extends ParsingJson {

	protected int id;
	protected int num;
	protected String name;
	protected String description;
	protected String extension;
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		id = j.getInt("id");
		num = j.getInt("num");
		name = j.getString("name");
		description = j.getString("description");
		extension = j.getString("extension");
	}

}
