/*
 * Parses one news comment from a JSON object into protected fields that have no getters, so only
 * this package or subclasses can read them.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

/**Комментарий к новости*/
public class JNewsComment extends ParsingJson {

	protected int id;
	protected String referenceId;
	protected int level;
	protected int newsId;
	protected int userId;
	protected String date;
	protected String updateText;
	protected String fio;
	protected String comment;
	protected int visible;
	protected int type;
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		id = j.getInt("id");
		// reference_id is kept as a string here, while JComment stores it as a nullable Integer.
		// Every key, update_text included, must be present or getString/getInt throws
		// JSONException.
		referenceId = j.getString("reference_id");
		level = j.getInt("level");
		newsId = j.getInt("news_id");
		userId = j.getInt("user_id");
		date = j.getString("date");
		updateText = j.getString("update_text");
		fio = j.getString("fio");
		comment = j.getString("comment");
		visible = j.getInt("visible");
		type = j.getInt("type");
	}
}
