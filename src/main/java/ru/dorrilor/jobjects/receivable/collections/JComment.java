/*
 * Holds one news comment parsed from a JSON object: its reply reference, nesting level, author,
 * text and visibility flags, read through getters.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

/**Комментарий к новости*/
public class JComment extends ParsingJson {

	protected int id;
	protected Integer referenceId;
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
		// isNull is true both for an explicit JSON null and a missing key, so a comment with no
		// reference gets a null referenceId, and callers must check it before unboxing.
		if(j.isNull("reference_id")) referenceId = null; else referenceId = j.getInt("reference_id");
		level = j.getInt("level");
		newsId = j.getInt("news_id");
		userId = j.getInt("user_id");
		date = j.getString("date");
		// A missing or null update_text becomes an empty string, so getUpdateText does not return
		// null after a fill.
		if(j.isNull("update_text")) updateText = ""; else updateText = j.getString("update_text");
		fio = j.getString("fio");
		comment = j.getString("comment");
		visible = j.getInt("visible");
		type = j.getInt("type");
	}
	
	@Override
	protected void someWorkAfterFillWithJsonData() throws Exception {
		super.someWorkAfterFillWithJsonData();
	}

	public int getId() {
		return id;
	}

	public Integer getReferenceId() {
		return referenceId;
	}

	public int getLevel() {
		return level;
	}

	public int getNewsId() {
		return newsId;
	}

	public int getUserId() {
		return userId;
	}

	public String getDate() {
		return date;
	}

	public String getUpdateText() {
		return updateText;
	}

	public String getFio() {
		return fio;
	}

	public String getComment() {
		return comment;
	}

	public int getVisible() {
		return visible;
	}

	public int getType() {
		return type;
	}
}
