/*
 * Fetches the comments of one news item from news/{newsId}/comments and parses the "comments"
 * array into JComment objects appended to the inherited items. It keeps the last raw server
 * response in j, which getJSONObject returns. The same parser also runs on a JSON string through
 * fillFromDb, so a saved response can be read back into the list.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestServer;

/**Комментарии к новости*/
public class JCommentList extends ReceivableArrayJson{
	
	protected int newsId;
	
	JSONObject j;
	/**
	 * Returns the raw response of the last server fill, or null if none has run.
	 */
	public JSONObject getJSONObject(){return j;}
	
	public JCommentList(int newsId){
		this.newsId = newsId;
		
	}
	
	@Override
	public String getRestPath() {
		// For newsId 42 the path is news/42/comments.
		return String.format("news/%s/comments", newsId);
	}

	@Override
	public String getInnerTag() {
		return "comments";
	}
	
	@Override
	protected JComment createNewItem() {				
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
		} catch (Exception e) {
			Log.w("JCommentList fillDataFromServer нет комментариев", e.toString());
			return true;
		}
	}
	
	@Override
	protected boolean fillDataFromServer(RestServer restServer) throws Exception {
		// Keeps the whole response so it can be handed out through getJSONObject.
		j = restServer.requestGet(getRestPath()).getData(null);
		return fillFromJSONObject(j);
	}
	
	private boolean fillFromJSONObject(JSONObject j) throws JSONException, Exception{
		JSONArray array = j.getJSONArray(getInnerTag());
		if (array == null){
			Log.w("JCommentList not support", "Комментарии не поддерживаются");
			return false;
		}
		// Items are appended in array order and the list is not cleared first, so repeated fills
		// accumulate.
		for (int i=0; i<array.length(); ++i ){
			JComment newItem = createNewItem();
			newItem.fillWithJsonData(array.getJSONObject(i));
			// Each item runs its post-fill step right after its fields are set and before it joins
			// the list.
			newItem.someWorkAfterFillWithJsonData();
			items.add(newItem);
		}
		return true;
	}
	
	public boolean fillFromDb(String json) throws JSONException, Exception{
		
		return fillFromJSONObject(new JSONObject(json));
	}
}
