/*
 * Loads the news types from the "newstype" path and array tag into JNewsType items. It saves them
 * to, and restores them from, the local database under the server URL given at construction.
 */
package ru.dorrilor.jobjects.receivable.collections;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModelList;
import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;

public class JNewsTypeList extends ReceivableArrayJson implements SavableToDbModelList {
	
	String serverUrl;
	
	public JNewsTypeList(String serverUrl){
		this.serverUrl = serverUrl;
	}
	
	/**Путь для запроса к серверу
	 * @return newstype
	 */
	@Override
	public String getRestPath(){
		return "newstype";
	}

	/**Внутренний тэг запроса
	 * @return newstype
	 */
	@Override
	public String getInnerTag() {
		return "newstype";
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JNewsType();
	}
	
	@Override
	public List<JNewsType> getItems() {
        return (List<JNewsType>) super.getItems();
    }

	@Override
	public void saveAllToDb() {
		// Deleting this server's rows before inserting makes the stored set match the current
		// items for serverUrl.
		MyApp.getInstance().getDatabase().NEWSTYPES.deleteAll(serverUrl);
		MyApp.getInstance().getDatabase().NEWSTYPES.insertAll(serverUrl, getItems());
	}

	@Override
	public void fillFromDb() {
		// Appends the stored types to the items already held without clearing them, so repeated
		// calls duplicate entries.
		getItems().addAll(MyApp.getInstance().getDatabase().NEWSTYPES.getAll(serverUrl));
	}
	
	
}
