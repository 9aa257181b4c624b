/*
 * Fetches the extra-menu files of one news item from news/{newsId}/files and parses the files
 * array into JNewsFile items.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestException;

/**Список файлов в доп. меню*/
public class JNewsFileList extends ReceivableArrayJson{
	
	protected int newsId;
	
	public JNewsFileList(int newsId){
		this.newsId = newsId;
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JNewsFile();
	}
	

	/**Путь для запроса к серверу*/
	@Override
	public String getRestPath(){
		return String.format("news/%s/files", newsId);
	}

	@Override
	protected String getInnerTag() {
		return "files";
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
