/*
 * Spinner adapter for a server list: the closed spinner shows just the name, and each drop-down
 * row also shows a private marker and a key marker for servers that already have a saved account.
 * Saved account URLs are read once in the constructor, so accounts added later show only when a
 * new adapter is built.
 */
package ru.dorrilor.account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.database.Database;
import ru.dorrilor.jobjects.receivable.collections.JServer;
import ru.dorrilor.mymodels.Account;

public class ServersAdapter extends ArrayAdapter<JServer> {

	List<JServer> objects;
	Context context;
	LayoutInflater inflater;
	List<String> familiarServers = new ArrayList<String>();
	Database database = MyApp.getInstance().getDatabase();
	
	public ServersAdapter(Context context, int textViewResourceId,
			List<JServer> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.objects = objects;
		this.context = context;
		
		// servers that already have a saved account
		for (Account account : database.ACCOUNTS.getAll()) {
			familiarServers.add(account.getServerURL());
		}		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so the indicators start
		// in their layout state each time.
		View t = inflater.inflate(R.layout.account_server_item, null);
		TextView tv = (TextView) t.findViewById(R.id.text);
		View privateIndicator = t.findViewById(R.id.privateIndicator);
		View keyIndicator = t.findViewById(R.id.keyIndicator);
		tv.setText(objects.get(position).getName());
		if (objects.get(position).isPrivate()) {
			privateIndicator.setVisibility(View.VISIBLE);
		}

		// The key marker appears only when a saved account has exactly this server URL.
		if (familiarServers.contains(objects.get(position).getUrl())) {
			keyIndicator.setVisibility(View.VISIBLE);
		}

		return t;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View t = inflater.inflate(R.layout.account_server_item_text, parent,
				false);
		TextView tv = (TextView) t.findViewById(R.id.text);
		String value = objects.get(position).getName();
		tv.setText(value);
		return tv;
	}
}
