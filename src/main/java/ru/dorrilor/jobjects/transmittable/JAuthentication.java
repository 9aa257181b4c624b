/*
 * Logs an account in. authorize posts the account's login and password, with rememberme set to 0,
 * to the authentication path. It then copies the reply's id, fio, role, department, matrix and
 * token into that same Account object. Because the Account is shared with the caller, the caller
 * reads the results from its own instance once authorize returns.
 */
package ru.dorrilor.jobjects.transmittable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.json.TransmittableJson;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.server.RestException;
import ru.dorrilor.server.RestJson;
import ru.dorrilor.server.RestServer;

public class JAuthentication extends TransmittableJson {

    private Account account;

    @Override
    public String getRestPath() {
        return "authentication";
    }

    @Override
    public JSONStringer getJSONStringer() throws JSONException {
        return new JSONStringer().object()
                .key("action")
                .value("post")
                .key("login")
                .value(account.login)
                .key("password")
                .value(account.password)
                .key("rememberme")
                .value(0)
                .endObject();
    }

    public JAuthentication(Account account) {
        this.account = account;
    }

    @Override
    public String getInnerTag() {
        return null;
    }

    @Override
    protected void fillWithJsonData(JSONObject j) throws JSONException {
        // Each getInt or getString call throws JSONException if its key is missing, which leaves
        // the account filled only with the fields set before that point.
        account.setUserId(j.getInt("id"));
        account.setFio(j.getString("fio"));
        account.setRoleId(j.getInt("role_id"));
        Integer departmentId = null;
        try {
            // department_id is read as text so that a non-numeric value falls back to a null
            // department instead of failing the whole login.
            departmentId = Integer.valueOf(j.getString("department_id"));
        } catch (NumberFormatException e) {
            // Department is not set
        }
        account.setDepartmentId(departmentId);
        account.setMatrix(j.getString("matrix"));
        account.setToken(j.getString("token"));
    }

    public boolean authorize(RestServer restServer) throws UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, RestException {
        // Every failure surfaces as one of the declared exceptions, so true is the only value this
        // method returns. getInnerTag is null here, so the data is read without an inner tag.
        RestJson j = restServer.requestPost(this);
        fillWithJsonData(j.getData(getInnerTag()));
        return true;
    }
}
