/*
 * Sends a confirm or reject decision for a news item, with a comment, as a "post" action to
 * news/{newsId}; nothing is read from the reply.
 */
package ru.dorrilor.jobjects.transmittable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.json.TransmittableJson;

/**
 * Подтвердить новость.
 */
public class JConfirmNews extends TransmittableJson {

    int newsId;
    int confirmIndex;
    String comment;

    public JConfirmNews(int newsId, Boolean confirmed, String comment) {
        this.newsId = newsId;
        // true maps to 1 and false to 2, the codes sent as "confirmed"; a null Boolean throws
        // NullPointerException on unboxing here.
        this.confirmIndex = confirmed ? 1 : 2;
        this.comment = comment;
    }

    @Override
    public JSONStringer getJSONStringer() throws JSONException {
        return new JSONStringer()
                .object()
                .key("action")
                .value("post")
                .key("confirmed")
                .value(confirmIndex)
                .key("confirmed_comment")
                .value(comment)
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
