/*
 * Loads the comments of one news from the REST path news/<id>/comments, reads the "comments" array
 * and turns each element into a JComment. The public fillDataFromServer catches any exception,
 * logs it as a warning and still returns true. A failed request therefore reports true, keeping
 * whatever items were gathered.
 */
package ru.dorrilor.extmodels.collections.forcache;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;

import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestJson;
import ru.dorrilor.server.RestServer;

public class JCommentList extends ReceivableArrayJson {

    protected int newsId;

    public JCommentList(int newsId) {
        this.newsId = newsId;
    }
    
    @Override
    public String getRestPath() {
        // newsId 42 gives "news/42/comments".
        return String.format("news/%s/comments", newsId);
    }

    @Override
    public String getInnerTag() {
        return "comments";
    }
    
    @Override
    protected JComment createNewItem(){
        return new JComment();
    }

    @Override
    public List<JComment> getItems() {
        return (List<JComment>) super.getItems();
    }
    
    @Override
    public boolean fillDataFromServer(){
        try {
            return super.fillDataFromServer();
        }catch (Exception e){
            Log.w("JCommentList fillDataFromServer нет комментариев", e.toString());
        }
        return true;
    }

    @Override
    protected boolean fillDataFromServer(RestServer restServer) throws Exception{
        
        RestJson  json = restServer.requestGet(getRestPath());   
        
        JSONArray array = json.getDataArray( getInnerTag() );
        
        // A null array is treated as comments not being supported and yields false. An empty array
        // yields true with no items added.
        if (array != null){
            JComment newItem;
            for (int i = 0; i < array.length(); i++) {
                newItem = createNewItem();
                newItem.fillWithJsonData(array.getJSONObject(i));
                newItem.someWorkAfterFillWithJsonData();
                // Each item is appended to the inherited list, which this method does not clear
                // first.
                items.add(newItem);
            }
            return true;
        }        
        Log.w("JCommentList not support", "Комментарии не поддерживаются");
        return false;
    }
      
        
}
