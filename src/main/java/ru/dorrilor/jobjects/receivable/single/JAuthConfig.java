/*
 * Fetches a configuration by hash key from the hash-key variant of the main server and splits the
 * config object into an Account and a JServer. Both stay null until a fill succeeds.
 */
package ru.dorrilor.jobjects.receivable.single;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JServer;
import ru.dorrilor.json.ReceivableItemJson;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.server.RestServer;

public class JAuthConfig extends ReceivableItemJson {

	private Account account = null;
	private JServer server = null;
	private String hashKey;
	
	@Override
	public String getRestPath() {
		// Example: hashKey abc12 gives the path sscservers/abc12.
		return "sscservers/" + hashKey;
	}

	@Override
	public String getInnerTag() {
		
		return "config";
	}
	
	

	public JAuthConfig(String hashKey) {
		super();
		this.hashKey = hashKey;
	}

	@Override
	public boolean fillDataFromServer() throws Exception {
		return super.fillDataFromServer(RestServer.getMainServerWithHashKeyUser());
	}
	
	public Account getAccount() {
		return account;
	}
	
	public JServer getServer() {
		return server;
	}
	
	private Account parseAccount(JSONObject j) throws JSONException {
		
		return new Account(j.getString("url"), j.getString("name"), j.getString("username"),
				j.getString("userpassword"), true);
		
	}
	
	private JServer parseServer(JSONObject j) throws JSONException {
		
		// The server gets id -1 and isPrivate true, whereas JServer's own JSON fill sets isPrivate
		// false.
		return new JServer(-1, j.getString("name"), j.getString("url"), true);
	}
	

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		// The account is parsed first; if it throws, server keeps its previous value.
		account = parseAccount(j);
		server = parseServer(j);
		
	}
}
