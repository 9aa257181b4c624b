/*
 * Holds one server entry (id, name, URL and a private flag) and saves itself through the app
 * database's SERVERS table. An entry is either built directly or filled from a JSON object with
 * name and url keys. getFakeItem supplies an entry with id 0, a fixed name and a null URL.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModel;
import ru.dorrilor.json.ParsingJson;

public class JServer extends ParsingJson implements SavableToDbModel {
	
	private int id;
	private String name;
	private String url;
	private boolean isPrivate;

	public JServer() {}
	
	public JServer(int id, String name, String url, boolean isPrivate) {
		super();
		this.id = id;
		this.name = name;
		this.url = url;
		this.isPrivate = isPrivate;
	}
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		// Only name and url come from JSON; after this fill id is always -1 and isPrivate always
		// false, whatever the object contains.
		id = -1;
		name = j.getString("name");
		url = j.getString("url");
		isPrivate = false;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isPrivate() {
		return isPrivate;
	}
	
	public static JServer getFakeItem() {
		return new JServer(0, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0435\u0440\u0432\u0435\u0440", null, false);
	}

	@Override
	public void saveToDb() {
		MyApp.getInstance().getDatabase().SERVERS.insert(this);
	}
}
