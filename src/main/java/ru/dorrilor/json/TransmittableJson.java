/*
 * Sends this object by POST and fills it from the reply's data under the inner tag, then runs the
 * post-fill hook. Subclasses supply the request body through getJSONStringer.
 */
package ru.dorrilor.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.server.RestJson;
import ru.dorrilor.server.RestServer;

public abstract class TransmittableJson extends BaseJson{
	
	@Override
	public boolean fillDataFromServer() throws Exception{
		return fillDataFromServer(RestServer.getAppServer());
	}

	@Override
	protected boolean fillDataFromServer(RestServer server) throws Exception {
		RestJson rj = server.requestPost(this);
		JSONObject data = rj.getData(getInnerTag());
		fillWithJsonData(data);
		someWorkAfterFillWithJsonData();
		return true;
	}
	
	public abstract JSONStringer getJSONStringer() throws JSONException;

}
