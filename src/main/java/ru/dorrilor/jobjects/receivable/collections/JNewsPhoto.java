/*
 * Parses one news photo from JSON: its id, order number, name, description, extension and an
 * optional list of compact-photo extensions, all read through getters.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

/**Фотка*/
public class JNewsPhoto extends ParsingJson {

	protected int id;
	protected int num;	
	protected String name;
	protected String description;
	protected String extension;	
	protected String[] kmzPhotoExtension;
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		id = j.getInt("id");
		num = j.getInt("num");
		name = j.getString("name");
		description = j.getString("description");
		extension = j.getString("extension");
		// isNull also covers a missing key, so kmzPhotoExtension is never null after a fill. For
		// example, ["jpg","png"] gives a two-element array, and an absent or null value gives
		// length 0.
		if(!j.isNull("kmz_photo_extension")){ //если есть json массив с компактными фотками
			JSONArray array = j.getJSONArray("kmz_photo_extension");
			kmzPhotoExtension = new String[array.length()];
			for(int i = 0; i < array.length(); ++i){
				kmzPhotoExtension[i] = array.getString(i); //сразу вытаскиваем разрешения
			}
		}else{
			kmzPhotoExtension = new String[0]; //инициализируем как пустой массив
		}
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getExtension() {
		return extension;
	}

	public String[] getKmzPhotoExtension() {
		return kmzPhotoExtension;
	}
}
