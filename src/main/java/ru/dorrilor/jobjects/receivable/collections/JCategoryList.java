/*
 * Loads the signal categories from the "category" path, turning each element of the "category"
 * array into a JCategory. It also mirrors that list to the local database, keyed by the server URL
 * given at construction. saveAllToDb replaces the stored set and fillFromDb reads it back.
 */
package ru.dorrilor.jobjects.receivable.collections;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModelList;
import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;

/**Категории сигналов*/
public class JCategoryList extends ReceivableArrayJson implements SavableToDbModelList{
	
	String serverUrl;

	public JCategoryList(String serverUrl){
		this.serverUrl = serverUrl;
	}
	
	/**Путь для запроса к серверу
	 * @return category
	 */
	@Override
	public String getRestPath(){
		return "category";
	}

	/**Внутренний тэг запроса
	 * @return category
	 */
	@Override
	public String getInnerTag() {
		return "category";
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JCategory();
	}

	@Override
	public List<JCategory> getItems() {
        return (List<JCategory>) super.getItems();
    }

	@Override
	public void saveAllToDb() {
		// Deleting before inserting leaves the stored rows for this serverUrl equal to the current
		// items instead of piling up copies.
		MyApp.getInstance().getDatabase().CATEGORIES.deleteAll(serverUrl);
		MyApp.getInstance().getDatabase().CATEGORIES.insertAll(serverUrl, getItems());
	}

	@Override
	public void fillFromDb() {
		// Appends to the items already present without clearing them, so calling it after a server
		// fill, or twice, yields duplicates.
		getItems().addAll(MyApp.getInstance().getDatabase().CATEGORIES.getAll(serverUrl));
	}
}
