/*
 * Fetches one object by GET from the REST path. It fills this instance from the data under the
 * inner tag and then runs the post-fill hook.
 */
package ru.dorrilor.json;

import org.json.JSONObject;

import ru.dorrilor.server.RestJson;
import ru.dorrilor.server.RestServer;

public abstract class ReceivableItemJson extends BaseJson{
	
	@Override
	public boolean fillDataFromServer() throws Exception{
		return fillDataFromServer(RestServer.getAppServer());
	}

	@Override
	protected boolean fillDataFromServer(RestServer server) throws Exception {
		RestJson rj = server.requestGet(getRestPath());
		JSONObject data = rj.getData(getInnerTag());
		fillWithJsonData(data);
		someWorkAfterFillWithJsonData();
		return true;
	}

}
