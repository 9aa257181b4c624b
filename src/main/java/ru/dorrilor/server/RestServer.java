/*
 * Holds the context for calls to the REST server. It is tied either to an Account, whose server
 * URL, "/rest/" and token build each URL, or to a bare base URL. getAppServer builds a static
 * instance for the app's active account on first use, and resetCurrentAccount drops it so the next
 * call rebuilds it. Constructing with an account already contacts the server. requestGet and
 * requestPost re-authorize and retry once on a not-authorized reply, then wrap the reply in
 * RestJson.
 */
package ru.dorrilor.server;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.MyApp;
import ru.dorrilor.jobjects.transmittable.JAuthentication;
import ru.dorrilor.json.TransmittableJson;
import ru.dorrilor.mymodels.Account;

public class RestServer {

	protected Account account;

	private static RestServer sAppServer = null;
	String serverUrl;

	public static RestServer getAppServer() throws RestException, UnsupportedEncodingException, ClientProtocolException, IOException, JSONException {
		if (sAppServer != null) {
			return sAppServer;
		} else {
			setCurrentActiveAccountServer();
			return sAppServer;
		}
	}

	/**
	 * Replaces any cached instance. Because the constructor contacts the server, network and
	 * authorization errors surface here.
	 */
	public static void setCurrentActiveAccountServer() throws RestException, UnsupportedEncodingException, ClientProtocolException,
			IOException, JSONException {
		Account account = MyApp.getInstance().getAccount();
		if (account == null) {
			throw new RestException(RestException.NO_ACCOUNT);
		} else {
			sAppServer = new RestServer(account);
		}
	}

	public static void resetCurrentAccount() {
		sAppServer = null;
	}

	public static RestServer getMainServer() throws UnsupportedEncodingException, ClientProtocolException, IOException, JSONException,
			RestException {
		return new RestServer("http://news.server.example/rest/");
	}

	public static RestServer getMainServerWithHashKeyUser() throws UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, RestException {
		return new RestServer(new Account("http://news.server.example", "приватный сервер", "hashkeyuser", "PASSWORD_PLACEHOLDER", false));
	}

	/**
	 * The else belongs to the inner if. A null account makes no request; a stored token is checked
	 * with a "version" request, which itself re-authorizes if the server rejects the token.
	 */
	public RestServer(Account account) throws UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, RestException {
		this.account = account;
		if (account != null)
			if (account.getToken() != null){
				requestGet("version");
			}
			else
				authorize();
	}

	/**
	 * Here account stays null, so getRequestText appends paths straight to this base and adds no
	 * token.
	 */
	public RestServer(String url) throws UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, RestException {
		serverUrl = url;
	}




    /**
     * Does nothing for a null account. The token is saved to the database only after
     * JAuthentication.authorize returns; if it throws, the save is skipped.
     */
    private void authorize() throws UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, RestException {
		if (account != null) {
			JAuthentication ja = new JAuthentication(account);
			ja.authorize(this);

			Log.i("REST authorize", "token catched");
			account.saveTokenInDB();
		}
	}


	/**
	 * Requires a non-null account. With no token it authorizes; otherwise it fetches the version
	 * and records it.
	 */
	public void checkAccount() throws IOException, JSONException, RestException{
		if (account.getToken()==null)
			authorize();
		else
			knowVersion(requestGet("version"));
	}

	public void updateToken() throws UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, RestException{
		authorize();
	}

	/**
	 * Stores a fixed text when the version is empty or unreadable; JSON errors here are logged and
	 * not rethrown.
	 */
	private void knowVersion(RestJson j){
		try {
			restVersion = j.getData(null).getString("version");
			if (restVersion.equals(""))
				restVersion="Версия не указана";
		} catch (JSONException e) {
			Log.w("knowVersion REST",e.toString());
			restVersion="Версия не выяснена";
		}
	}
	private String restVersion;


	private boolean needAuthorization(JSONObject j) throws JSONException{
		return RestJson.isNotAuthorized(j);
	}

	private String getRequestText(String restPath) {
		String requestText;
		if (account == null)
			requestText = serverUrl + restPath;
		else {
			// A path that already has a query gets the token after '&'; example: "news?page=2"
			// gives "<server>/rest/news?page=2&token=T", while "version" gives
			// "<server>/rest/version?token=T".
			if (restPath.contains("?"))
				requestText = String.format("%s/rest/%s&token=%s", account.getServerURL(), restPath, account.getToken());
			else
				requestText = String.format("%s/rest/%s?token=%s", account.getServerURL(), restPath, account.getToken());
		}
		return requestText;
	}

	public String getAuthenticatedUrlString(String restPath){
		String requestText = getRequestText(restPath);
		// Logs the bare path, not the token-bearing URL.
		Log.w("RestServer getAuthenticatedUrlString", restPath);
		return requestText;
	}

	/**
	 * The URL is rebuilt before the retry because authorize replaces the token. There is only one
	 * retry; a second not-authorized reply makes RestJson throw a RestException whose
	 * isNotAuthorizedException is true.
	 */
	public RestJson requestGet(String restPath) throws UnsupportedEncodingException, IOException	, JSONException, RestException {
		JSONObject j = Rest.requestGet(getRequestText(restPath));
		if(needAuthorization(j)){
			authorize();
			j = Rest.requestGet(getRequestText(restPath));
		}
		return new RestJson(j);
	}

	public RestJson requestPost(TransmittableJson transmittableJson) throws UnsupportedEncodingException,
			ClientProtocolException, IOException, JSONException, RestException {
		String request = getRequestText(transmittableJson.getRestPath());
		JSONStringer stringer;
		// The stringer is built once and its text is sent again in the retry.
		try {
			stringer = transmittableJson.getJSONStringer();
		} catch (JSONException e) {
			Log.e("transmittableJson.getJSONStringer() построение stringera",e.toString());
			throw e;
		}
		
		JSONObject j = Rest.requestPost(request, stringer);
		if(needAuthorization(j)){
			authorize();
			j = Rest.requestPost(getRequestText(transmittableJson.getRestPath()), stringer);
		}
		return new RestJson(j);
	}
}
