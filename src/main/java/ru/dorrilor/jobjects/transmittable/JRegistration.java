/*
 * Posts registration form data to a chosen server's "registration" path and turns the same data
 * into an Account. The map given to the constructor feeds both the request body and the login and
 * password lookups. fillDataFromServer targets serverUrl rather than the app's default server.
 */
package ru.dorrilor.jobjects.transmittable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.json.TransmittableJson;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.server.RestServer;

public class JRegistration extends TransmittableJson {

	HashMap<String, String> items = new HashMap<String, String>();
	String serverUrl;
	String serverName;

	public JRegistration(HashMap<String, String> registrationData,
			String serverUrl, String serverName, int status) {
		super();
		this.items = registrationData;
		this.serverUrl = serverUrl;
		this.serverName = serverName;
		this.status = status;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	int status;

	@Override
	public JSONStringer getJSONStringer() throws JSONException {
		// Writes status first, then each map entry as a key-value pair; HashMap iteration gives no
		// fixed key order.
		JSONStringer js = new JSONStringer()
		.object().key("status").value(status);
		for (String field : items.keySet()) {
			js.key(field).value(items.get(field));
		}
		js.endObject();
		return js;
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
	}

	@Override
	public String getRestPath() {
		return "registration";
	}

	@Override
	protected String getInnerTag() {
		return null;
	}

	@Override
	public boolean fillDataFromServer() throws Exception {
		// Appends "/rest/" to the stored URL, so the post goes to the server being registered with
		// instead of the app's current one.
		return fillDataFromServer(new RestServer(serverUrl+"/rest/"));
	}

	/**
	 * Throws when the map has no "login" key; a "login" key mapped to null returns null.
	 */
	public String getLogin() throws Exception {
		for (String field : items.keySet()) {
			if (field.equals("login"))
				return items.get(field);
		}
		throw new Exception("JRegistration getLogin() \"login\" value not founded");
	}

	/**
	 * A missing "login" or "paswd" key leaves an empty string instead of throwing, unlike
	 * getLogin.
	 */
	public Account getAccount() {
		String login = "";
		String password = "";
		for (String field : items.keySet()) {
			if (field.equals("login"))
				login = items.get(field);
			if (field.equals("paswd"))
				password = items.get(field);
		}
		return new Account(serverUrl, serverName, login, password, false);
	}
}
