package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JCustomField extends ParsingJson {
	protected JSONObject jsonObject;

	/**Так как поля уникальные, будемт их просто кидать из JSON в JSONObject*/
	@Override
	public void fillWithJsonData(JSONObject j) throws JSONException {
		// Stores this same JSONObject instance, so later changes to it show through getJsonObject.
		jsonObject = j;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
