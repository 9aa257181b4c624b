/*
 * Loads the departments connected to a server from the "departments" path and array tag into
 * JDepartment items. It stores and restores them in the local database under the server URL given
 * at construction.
 */
package ru.dorrilor.jobjects.receivable.collections;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModelList;
import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;

/**Список департаментов, подключенных к серверу*/
public class JDepartmentList extends ReceivableArrayJson implements SavableToDbModelList{
	
	String serverUrl;
	
	public JDepartmentList(String serverUrl){
		this.serverUrl = serverUrl;
	}

	/**Путь для запроса к серверу*/
	@Override
	public String getRestPath() {
		return "departments";
	}

	/**Внутренний тэг запроса*/
	@Override
	public String getInnerTag() {
		return "departments";
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JDepartment();
	}
	
	@Override
	public List<JDepartment> getItems() {
        return (List<JDepartment>) super.getItems();
    }

	@Override
	public void saveAllToDb() {
		// Removing this server's rows first leaves the table holding exactly the current items for
		// serverUrl.
		MyApp.getInstance().getDatabase().DEPARTMENTS.deleteAll(serverUrl);
		MyApp.getInstance().getDatabase().DEPARTMENTS.insertAll(serverUrl, getItems());
	}

	@Override
	public void fillFromDb() {
		// Adds the stored departments to whatever items are already present; nothing is cleared.
		getItems().addAll(MyApp.getInstance().getDatabase().DEPARTMENTS.getAll(serverUrl));
	}
}
