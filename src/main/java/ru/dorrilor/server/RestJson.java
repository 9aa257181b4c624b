/*
 * Wraps a server reply that has a "res" status and a "resText" message. The constructor throws
 * RestException carrying resText when res is "0", and throws JSONException when res is missing.
 * getData(null) returns the whole object, while a named tag must hold a non-null object.
 * getDataArray returns null for an absent or null tag.
 */
package ru.dorrilor.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestJson {
	private JSONObject j;
	private static final String RES = "res";
	private static final String RESTEXT = "resText";

	public static boolean isNotAuthorized(JSONObject j) throws JSONException{
		return j.getString(RES).equals("0") && j.getString(RESTEXT).equals(RestException.NOT_AUTHORIZED);
	}
	public RestJson(JSONObject j) throws JSONException, RestException {
		this.j = j;
		if (j.getString(RES).equals("0")) {
			throw new RestException(j.getString(RESTEXT));
		}
	}

	public JSONObject getData(String innerTag) throws JSONException {
		if (innerTag == null) {
			return j;
		} else {
			if (j.isNull(innerTag))
				throw new JSONException("Сервер вернул в ответе null");
			return j.getJSONObject(innerTag);
		}
	}

	public JSONArray getDataArray(String innerTag) throws JSONException {
		return j.isNull(innerTag) ? null : j.getJSONArray(innerTag);
	}

}
