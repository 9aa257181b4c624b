/*
 * Fetches the videos of one news item from news/{newsId}/video and parses the video array into
 * JNewsVideo items. A RestException is reported as false.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestException;

/**Список видео к новости*/
public class JNewsVideoList extends ReceivableArrayJson{
	
	protected int newsId;
	
	public JNewsVideoList(int newsId){
		this.newsId = newsId;
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JNewsVideo();
	}
	
	/**Путь для запроса к серверу*/
	@Override
	public String getRestPath(){
		return String.format("news/%s/video", newsId);
	}

	/**Внутренний тэг запроса
	 * @return video
	 */
	@Override
	protected String getInnerTag() {
		return "video";
	}
	@Override
	public boolean fillDataFromServer() throws Exception{
		try{
			return super.fillDataFromServer();
		}catch(RestException ex){
			Log.w("JNewsVideoList no data", ex);
			return false;
		}		
	}
}
