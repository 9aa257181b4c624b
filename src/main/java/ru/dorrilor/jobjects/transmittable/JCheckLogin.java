/*
 * Checks a login name with the server at serverUrl: the body holds only the login, with no action
 * key, and fillWithJsonData ignores the reply.
 */
package ru.dorrilor.jobjects.transmittable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.json.TransmittableJson;
import ru.dorrilor.server.RestServer;

public class JCheckLogin extends TransmittableJson {

    String login;
    String serverUrl;

    public JCheckLogin(String login, String serverUrl) {
        this.login = login;
        this.serverUrl = serverUrl;
    }

    @Override
    public JSONStringer getJSONStringer() throws JSONException {
        return new JSONStringer()
                .object()
                .key("login")
                .value(login)
                .endObject();
    }

    @Override
    public String getRestPath() {
        return "registration/checklogin";
    }

    @Override
    protected String getInnerTag() {
        return null;
    }

    @Override
    public boolean fillDataFromServer() throws Exception {
        // Builds its own RestServer from the stored serverUrl plus "/rest/", e.g. "X" becomes
        // "X/rest/", and passes it to the inherited overload.
        return fillDataFromServer(new RestServer(serverUrl + "/rest/"));
    }

    @Override
    protected void fillWithJsonData(JSONObject j) throws JSONException {
    }
}
