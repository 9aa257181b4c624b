/*
 * Fetches the extra-menu audio files of one news item from news/{newsId}/sounds and parses the
 * sounds array into JNewsSound items.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestException;

/**Список аудио-файлов в доп. меню*/
public class JNewsSoundList extends ReceivableArrayJson {
	
	protected int newsId;
	
	public JNewsSoundList(int newsId){
		this.newsId = newsId;
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JNewsSound();
	}
	
	/**Путь для запроса к серверу*/
	@Override
	public String getRestPath(){
		return String.format("news/%s/sounds", newsId);
	}

	@Override
	protected String getInnerTag() {
		return "sounds";
	}
	
	@Override
	public boolean fillDataFromServer() throws Exception{
		try{
			return super.fillDataFromServer();
		}catch(RestException ex){
			Log.w("JNewsSoundList no data", ex);
			return false;
		}		
	}

}
