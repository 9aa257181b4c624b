/*
 * Fetches a JSON array by GET from the app server. Each element becomes a model made by
 * createNewItem, which is filled and has its post-fill hook run before it joins items.
 */
package ru.dorrilor.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.server.RestJson;
import ru.dorrilor.server.RestServer;

public abstract class ReceivableArrayJson extends BaseJson {

	protected List<ParsingJson> items = new ArrayList<ParsingJson>();

	@Override
	public boolean fillDataFromServer() throws Exception {
		return fillDataFromServer(RestServer.getAppServer());
	}

	@Override
	protected boolean fillDataFromServer(RestServer server) throws Exception {
		RestJson rj = server.requestGet(getRestPath());
		// This local shadows the field, which is why the loop adds through this.items.
		JSONArray items = rj.getDataArray(getInnerTag());
		// A missing array returns false and leaves items untouched.
		if (items == null)
			return false;
		for (int i = 0; i < items.length(); i++) {
			JSONObject cur = items.getJSONObject(i);
			ParsingJson item = createNewItem();
			item.fillWithJsonData(cur);
			item.someWorkAfterFillWithJsonData();
			// Items are appended, not replaced, so a second call adds the server's entries again.
			// An exception partway through keeps the items already added.
			this.items.add(item);
		}
		return true;
	}

	protected abstract ParsingJson createNewItem();

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		// Always throws, because the whole array is filled through fillDataFromServer rather than
		// from a single object.
		throw new JSONException(String.format(
				"Для класса %s(ReceivableArrayJson) метод fillWithJsonData(JSONObject j) не используется. "
				+ "его функционалом занимается метод fillDataFromServer()",
				this));
	}

	public List<? extends ParsingJson> getItems() {
		return items;
	}

}
