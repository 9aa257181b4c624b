/*
 * Parses one JSONObject into the object, then runs a hook that does nothing unless a subclass
 * overrides it.
 */
package ru.dorrilor.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParsingJson {
	
	
	protected abstract  void fillWithJsonData(JSONObject j) throws JSONException;

	protected void someWorkAfterFillWithJsonData() throws Exception {}
	
}
