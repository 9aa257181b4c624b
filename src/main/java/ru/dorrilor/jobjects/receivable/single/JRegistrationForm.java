/*
 * Fetches the registration form from the registration/form path on the server given at
 * construction. It sorts the fields object into three lists: general, physicalPerson and
 * legalPerson. Each list gets a JRegistrationField for every array entry except entries named
 * status.
 */
package ru.dorrilor.jobjects.receivable.single;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ReceivableItemJson;
import ru.dorrilor.server.RestServer;

public class JRegistrationForm extends ReceivableItemJson {


	public List<JRegistrationField> generalFields = new ArrayList<JRegistrationField>();
	public List<JRegistrationField> physicalPersonFields = new ArrayList<JRegistrationField>();
	public List<JRegistrationField> legalPersonFields = new ArrayList<JRegistrationField>();
	String serverUrl;
	
	
	public JRegistrationForm(String serverUrl) {
		super();
		this.serverUrl = serverUrl;
	}

	@Override
	public String getRestPath() {
		return "registration/form";
	}

	@Override
	protected String getInnerTag() {
		return "fields";
	}
	
	@Override
	public boolean fillDataFromServer() throws Exception {
		
		// The base address is serverUrl plus /rest/, so srv becomes srv/rest/, and the main server
		// is not used.
		return super.fillDataFromServer(
				new RestServer(serverUrl + "/rest/"));
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		// getJSONArray throws when a key is missing, so a missing legalPerson leaves the first two
		// lists already filled; the lists are only ever appended to, so a second fill adds
		// duplicates.
		JSONArray general = j.getJSONArray("general");
		parseFields(general, generalFields);
		JSONArray physicalPerson = j.getJSONArray("physicalPerson");
		parseFields(physicalPerson, physicalPersonFields);
		JSONArray legalPerson = j.getJSONArray("legalPerson");
		parseFields(legalPerson, legalPersonFields);
		
	}
	
	protected void parseFields(JSONArray array, List<JRegistrationField> fields) throws JSONException {
		
		if (array != null)
		for (int i = 0; i < array.length(); i++) {
			
			JSONObject j = array.getJSONObject(i);
			
			// если это не поле статуса (поле "Статус")
			if (!j.getString("name").equals("status")) {
				
				JRegistrationField field = new JRegistrationField();
				// fillWithJsonData is protected, but it can be called here because both classes
				// share a package.
				field.fillWithJsonData(j);
				fields.add(field);
				
			}
		}
		
	}

}
