/*
 * Loads the status list from the status path, with items under the status tag, and caches it in
 * the STATUSES table keyed by the serverUrl given at construction.
 */
package ru.dorrilor.jobjects.receivable.collections;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModelList;
import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;

public class JStatusList extends ReceivableArrayJson implements SavableToDbModelList {
	
	String serverUrl;
	private boolean isUser;

	public JStatusList(String serverUrl, boolean isUser) {
		super();
		this.serverUrl = serverUrl;
		this.isUser = isUser;
	}

	@Override
	public String getRestPath() {
		return "status";
	}

	@Override
	public String getInnerTag() {
		return "status";
	}

	@Override
	protected ParsingJson createNewItem() {
		
		return new JStatus();
	}

	@Override
	public List<JStatus> getItems() {
		
		return (List<JStatus>) super.getItems();
	}

	@Override
	public void saveAllToDb() {
		
		// Deleting this server's rows first makes the save a replacement, so repeated saves keep
		// one copy of each status.
		MyApp.getInstance().getDatabase().STATUSES.deleteAll(serverUrl);
		MyApp.getInstance().getDatabase().STATUSES.insertAll(serverUrl, getItems());
	}

	@Override
	public void fillFromDb() {
		// isUser is passed only to this read; results are appended to the current items without
		// clearing them.
		getItems().addAll(MyApp.getInstance().getDatabase().STATUSES.getAll(serverUrl, isUser));		
		
	}
	
	
	

}
