/*
 * Fetches the photos of one news item from news/{newsId}/photos and parses the photos array into
 * JNewsPhoto items.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestException;

/**Список фото к новости*/
public class JNewsPhotoList extends ReceivableArrayJson{
	
	protected int newsId;
	
	public JNewsPhotoList(int newsId){
		this.newsId = newsId;
	}

	@Override
	protected JNewsPhoto createNewItem() {
		return new JNewsPhoto();
	}

	@Override
	public String getRestPath() {
		return String.format("news/%s/photos", newsId);
	}

	@Override
	protected String getInnerTag() {
		return "photos";
	}
	
	@Override
	public boolean fillDataFromServer() throws Exception{
		try{
			return super.fillDataFromServer();
		}catch(RestException ex){
			// Only the no-photo case is turned into false; every other RestException is rethrown
			// unchanged, and non-REST exceptions propagate as well.
			if(ex.isNoPhotoException()){
				Log.w("news no photo", ex);
				return false;
			}else{
				throw ex;
			}			
		}		
	}
}
