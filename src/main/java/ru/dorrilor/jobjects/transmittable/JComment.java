/*
 * Posts a comment either on a news item or in reply to another comment. The text goes in the body
 * as a "post" action, and only the REST path decides which target it goes to.
 */
package ru.dorrilor.jobjects.transmittable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.json.TransmittableJson;

/**
 * Добавление комментария к новости или комментарию.
 */
public class JComment extends TransmittableJson {

    String comment;
    int newsId;
    /**
     * Stays null with the two-argument constructor, which makes getRestPath address the news item
     * itself rather than a comment.
     */
    Integer referenceId = null;

    public JComment(String comment, int newsId) {
        this.comment = comment;
        this.newsId = newsId;
    }

    public JComment(String comment, int newsId, int referenceId) {
        this.comment = comment;
        this.newsId = newsId;
        this.referenceId = referenceId;
    }

    @Override
    public JSONStringer getJSONStringer() throws JSONException {
        return new JSONStringer()
                .object()
                .key("action")
                .value("post")
                .key("comment")
                .value(comment)
                .endObject();
    }

    @Override
    public String getRestPath() {
        // e.g. newsId 5 gives "news/5/comments", and with referenceId 12 it gives
        // "news/5/comments/12".
        return referenceId == null ?
                String.format("news/%s/comments", newsId) :
                String.format("news/%s/comments/%s", newsId, referenceId);
    }


    @Override
    protected String getInnerTag() {
        return null;
    }

    @Override
    protected void fillWithJsonData(JSONObject j) throws JSONException {
    }
}
