/*
 * Holds one comment parsed from a JSON object. fillWithJsonData sets every field and the getters
 * expose them; the post-parse hook adds nothing beyond the parent's.
 */
package ru.dorrilor.extmodels.collections.forcache;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JComment extends ParsingJson {
   
    protected  int id;
    protected  Integer  referenceId;
    protected  int  level;
    protected  int  newsId;
    protected  int userId;
    protected  String date;
    protected  String updateText;
    protected  String fio;
    protected  String comment;
    protected  int  visible;
    protected  int type;

    @Override
    protected void fillWithJsonData(JSONObject j) throws JSONException {
        // Every key read with getInt or getString is required. A missing one throws JSONException
        // and stops the fill part-way, leaving the fields already read set.
        id = j.getInt("id");
        // A JSON null reference_id is kept as a null Integer, so callers must check getReferenceId
        // before unboxing it.
        if (j.isNull("reference_id"))
            referenceId = null;
        else 
            referenceId = j.getInt("reference_id");        
        level = j.getInt("level");        
        newsId = j.getInt("news_id");        
        userId = j.getInt("user_id");
        date = j.getString("date");
        // A JSON null update_text becomes an empty string, unlike reference_id, which stays null.
        if (j.isNull("update_text"))
            updateText = "";
        else
            updateText = j.getString("update_text");        
        fio = j.getString("fio");
        comment = j.getString("comment");
        visible = j.getInt("visible");
        type = j.getInt("type");        
    }

    /**
     * Calls through to the parent hook unchanged.
     */
    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        super.someWorkAfterFillWithJsonData();
    }
    
    public int getId() {
        return id;
    }

    public Integer getReferenceId() {
        return referenceId;
    }

    public int getLevel() {
        return level;
    }

    public int getNewsId() {
        return newsId;
    }

    public int getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public String getUpdateText() {
        return updateText;
    }

    public String getFio() {
        return fio;
    }

    public String getComment() {
        return comment;
    }

    public int getVisible() {
        return visible;
    }

    public int getType() {
        return type;
    }
    
    
}
