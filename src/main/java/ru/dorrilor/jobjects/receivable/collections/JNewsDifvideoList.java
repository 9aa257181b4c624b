/*
 * Fetches the extra-menu videos of one news item from news/{newsId}/difvideo and parses the
 * difvideo array into JNewsDifvideo items.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestException;

/**Список видео из доп. меню*/
public class JNewsDifvideoList extends ReceivableArrayJson{
	
	protected int newsId;
	
	public JNewsDifvideoList(int newsId){
		this.newsId = newsId;
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JNewsDifvideo();
	}
	
	/**Путь для запроса к серверу*/
	@Override
	public String getRestPath(){
		return String.format("news/%s/difvideo", newsId);
	}

	@Override
	protected String getInnerTag() {
		return "difvideo";
	}
	
	@Override
	public boolean fillDataFromServer() throws Exception{
		try{
			return super.fillDataFromServer();
		}catch(RestException ex){
			Log.w("JNewsDifvideoList no data", ex);
			return false;
		}		
	}

}
