/*
 * Parses one video entry from JSON into num, description, original name, link, id and name,
 * logging rather than throwing when a key cannot be read.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

/**Видео-файл в доп. меню*/
public class JNewsVideo extends ParsingJson {

	protected int id;
	protected int num;
	protected String description;
	protected String name;
	protected String link;
	protected String originalName;
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		// Keys are read in this order inside one try, so the first failure stops parsing and
		// leaves the later fields at 0 or null. If link is missing, num, description and
		// originalName are set, but link, id and name are not.
		try{
			num = j.getInt("num");
			description = j.getString("description");
			originalName = j.getString("original_name");
			link = j.getString("link");
			id = j.getInt("id");
			name = j.getString("name");
		}catch(Exception e){
			Log.w("JNewsVideo fillWithJsonData exception", e.toString());
		}
	}

}
