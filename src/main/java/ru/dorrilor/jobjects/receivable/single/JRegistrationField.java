/*
 * Describes one registration form field, read from the required JSON keys name, rusName and
 * required.
 */
package ru.dorrilor.jobjects.receivable.single;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JRegistrationField extends ParsingJson {

	protected String name;
	protected String rusName;
	protected Boolean required;
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		name = j.getString("name");
		rusName = j.getString("rusName");
		required = j.getBoolean("required");

	}

	public String getName() {
		return name;
	}

	public String getRusName() {
		return rusName;
	}

	public boolean isRequired() {
		// required is a Boolean, so calling this before a fill unboxes null and throws
		// NullPointerException.
		return required;
	}
	
	

}
