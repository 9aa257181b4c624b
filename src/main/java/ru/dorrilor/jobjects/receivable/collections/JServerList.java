/*
 * Fetches the server list from the main REST server under the sscservers path, builds a JServer
 * for each element under the servers tag, and moves that list to and from the SERVERS table.
 */
package ru.dorrilor.jobjects.receivable.collections;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModelList;
import ru.dorrilor.json.ReceivableArrayJson;
import ru.dorrilor.server.RestServer;

public class JServerList extends ReceivableArrayJson implements SavableToDbModelList {

	@Override
	public String getRestPath() {
		return "sscservers";
	}

	@Override
	public String getInnerTag() {
		return "servers";
	}

	@Override
	protected JServer createNewItem() {
		return new JServer();
	}

	@Override
	public boolean fillDataFromServer() throws Exception {
		return fillDataFromServer(RestServer.getMainServer());
	}

	@Override
	public List<JServer> getItems() {
		return (List<JServer>) super.getItems();
	}

	@Override
	public void saveAllToDb() {
		// Each item is inserted as is; rows already in the table are not removed first.
		for(JServer item : getItems())
			item.saveToDb();
		
	}

	@Override
	public void fillFromDb() {
		// Appends to the current items without clearing them, so a second call, or a call after a
		// server fill, leaves duplicates.
		getItems().addAll(MyApp.getInstance().getDatabase().SERVERS.getAll());
		
	}
}
