/*
 * Sends GET and POST requests through CustomHttpClient's retrying executor and parses each
 * response body into a JSONObject. The request log lines keep only the URL up to the query string,
 * so query parameters such as the token RestServer appends stay out of them, although the response
 * body is logged in full. If the body is an HTML page instead of JSON, readToJSONObject opens
 * WebViewActivity to show it and still throws JSONException, so the caller always sees a failure.
 */
package ru.dorrilor.server;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

import ru.dorrilor.MyApp;
import ru.dorrilor.formsandactionsonforms.WebViewActivity;

public class Rest {
	public static JSONObject requestGet(String requestText) throws IOException,		UnsupportedEncodingException, JSONException {
		String jsonString;

		HttpGet request = new HttpGet(requestText);
		Log.i("REST send get", withoutQuery(request.getURI()));
		HttpResponse response = CustomHttpClient.executeRequestWithRetry(request);
		jsonString = EntityUtils.toString(response.getEntity());
		Log.i("REST recieve get", String.format("for %s  (jsonString=%s)", withoutQuery(request.getURI()), jsonString));

		return readToJSONObject(jsonString);
	}

	public static JSONObject requestPost(String requestText, JSONStringer stringer) throws UnsupportedEncodingException,
			IOException, ClientProtocolException, JSONException {
		String jsonString;

		HttpPost request = new HttpPost(requestText);
		// The JSON text built by the stringer is sent as the body, encoded as UTF-8.
		StringEntity entity = new StringEntity(stringer.toString(), HTTP.UTF_8);
		request.setEntity(entity);

		Log.i("REST send post", withoutQuery(request.getURI()));
		HttpResponse response = CustomHttpClient.executeRequestWithRetry(request);
		jsonString = EntityUtils.toString(response.getEntity());
		Log.i("REST recieve post", String.format("for %s  (jsonString=%s)", withoutQuery(request.getURI()), jsonString));
		return readToJSONObject(jsonString);
	}

	/**
	 * Example: "h/rest/news?token=t" gives "h/rest/news"; a string with no '?' is returned whole.
	 */
	private static String withoutQuery(URI uri) {
		String s = uri.toString();
		int q = s.indexOf('?');
		return q < 0 ? s : s.substring(0, q);
	}

	private static JSONObject readToJSONObject(String jsonString) throws JSONException {
		// Detection is a plain substring match on the HTML doctype anywhere in the body. The
		// activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
		if (isWebPage(jsonString)) {
			Log.e("Rest readToJSONObject", "WebPage catched and showed");
			Intent w = new Intent(MyApp.getAppContext(), WebViewActivity.class);
			w.putExtra("data", jsonString);
			w.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.getAppContext().startActivity(w);
			throw new JSONException("Сервер выдал Exception");
		}
		// Any body that isn't a single JSON object makes the JSONObject constructor throw
		// JSONException.
		JSONTokener jt = new JSONTokener(jsonString);
		return new JSONObject(jt);
	}

	private static boolean isWebPage(String errorMessage) {
		return errorMessage.contains("<!DOCTYPE html");
	}

}
