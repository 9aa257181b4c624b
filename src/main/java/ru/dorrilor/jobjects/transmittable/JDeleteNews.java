/*
 * Deletes a news item by sending a "delete" action to news/{newsId}, the same path archive and
 * confirm use, and ignores the reply.
 */
package ru.dorrilor.jobjects.transmittable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.json.TransmittableJson;

/**
 * Удалить новость.
 */
public class JDeleteNews extends TransmittableJson {

    int newsId;

    public JDeleteNews(int newsId) {
        this.newsId = newsId;
    }

    @Override
    public JSONStringer getJSONStringer() throws JSONException {
        return new JSONStringer()
                .object()
                .key("action")
                .value("delete")
                .endObject();
    }

    @Override
    public String getRestPath() {
        return "news/" + newsId;
    }

    @Override
    protected String getInnerTag() {
        return null;
    }

    @Override
    protected void fillWithJsonData(JSONObject j) throws JSONException {
    }
}
