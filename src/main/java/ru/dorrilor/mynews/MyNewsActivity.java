/*
 * Shows the stored messages in a SelectListView and lets the user create, edit, delete and send
 * them. Each Message is wrapped in a Container and given to MyNewsAdapter. The adapter is retained
 * across configuration changes, so a rotation reuses it instead of reloading from the database.
 * Sending marks a message SENDING and passes it, with its row's ViewHolder, to one
 * UploadingMessageQueue that SelectListView's action mode shares. Creating and editing both open
 * CreateMessageActivity for a result, and on RESULT_OK the list is rebuilt from the database.
 */
package ru.dorrilor.mynews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.createmessage.CreateMessageActivity;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.mngrs.UploadingMessageQueue;

@EActivity(R.layout.my_news_activity)
public class MyNewsActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	
	MyNewsAdapter adapter;
	@ViewById SelectListView list;
	ActionMode mMode;
	/**
	 * One queue per activity; the toolbar send and the action-mode send both enqueue into it and
	 * start it if it is not alive.
	 */
	UploadingMessageQueue senderQueue = new UploadingMessageQueue();
	
	
	/**
	 * The returned adapter comes back through getLastNonConfigurationInstance in AfterViews.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return adapter;
	}
	
	@AfterViews protected void AfterViews(){
		Log.i("MyNewsActivity", "AfterViews");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		list.setEmptyView(findViewById(R.id.empty_view));
		list.setOnItemClickListener(this);
		// A retained adapter keeps its Containers and cached holders, so rows are not inflated
		// again.
		Object savedItems = getLastNonConfigurationInstance();
		if (savedItems != null){
			adapter = (MyNewsAdapter) savedItems;
		} else {
			List<Message> messages = MyApp.getInstance().getDatabase().MESSAGES.getAll();
			adapter = new MyNewsAdapter(this, getList(messages));
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Opens or closes the action mode to match whatever rows the list already reports as
		// checked.
		list.actionModeStatusChanged();
	}
	

	/**
	 * ViewHolder calls this to report upload results; it also hides the action bar's indeterminate
	 * progress.
	 */
	void showDialog(String title, String message) {
		this.setSupportProgressBarIndeterminateVisibility(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton("Ok", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	/**
	 * Order is kept, so list position i shows messages.get(i), and every row starts unchecked.
	 */
	private List<Container> getList(List<Message> messages) {
		List <Container> items = new ArrayList<Container>();
		for (Message m:messages){
			items.add(new Container(false, m));
		}
		return items;
	}
 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.my_news_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean myRetVal = true;
		switch (item. getItemId()) {

			case android.R.id.home:
				finish();
				break;
			// The toolbar delete ignores the selection and targets every non-editable message,
			// with one confirmation for the whole set.
			case R.id.delete:
				final List <Container> toDelete=new ArrayList<Container>();
				for (Container c : adapter.items){
					if (!c.message.isEditable()){
						toDelete.add(c);
					}
				}
				if (!toDelete.isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Удалить?")
							.setTitle("Подтвердите действие")
							.setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Rows leave the database first and then the adapter's list,
									// which is the list the ArrayAdapter itself holds, so
									// notifyDataSetChanged redraws without them.
									for (Container c : toDelete){
										c.message.deleteFromDb();
									}
									adapter.items.removeAll(toDelete);
									adapter.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("Нет", null);
					builder.create().show();
				} else Toast.makeText(getApplicationContext(), "Нет элементов для удаления", Toast.LENGTH_SHORT).show();
				break;
			case R.id.create:
				Intent intent = new Intent(getApplicationContext(), CreateMessageActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.send:
				// Only its emptiness is used; the loop below walks adapter.items again with the
				// same filter.
				List <Container> toSend=new ArrayList<Container>();
				for (Container c : adapter.items){
					if (c.message.isEditable())
						toSend.add(c);
				}
				if (toSend.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Нет элементов для отправки", Toast.LENGTH_SHORT).show();
				}
				for (Container c : adapter.items){
					if (c.message.isEditable()){
						// Messages flagged need_edit are not queued; their status text is shown
						// instead.
						if (c.message.need_edit){
							Toast.makeText(this, c.message.getStatus(), Toast.LENGTH_SHORT).show();
						} else {
							Message m = c.message;
							// A row never drawn gets its holder now, to show the progress.
							if (c.holder == null)
								adapter.getView(adapter.getPosition(c), null, this.list);
							// SENDING is set before enqueuing; the action-mode delete skips
							// messages in this status.
							c.message.setStatus(Message.Status.SENDING);
							senderQueue.download(m.getId(), m, c.holder);
						}
					}
				}
				if (!senderQueue.isAlive())
					senderQueue.start();
				break;
			default:
				myRetVal = super.onOptionsItemSelected(item);
			}
			return myRetVal;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MyNewsActivity", "onActivityResult");
		if (resultCode == RESULT_OK) {
			// Closes any open action mode before the adapter is replaced.
			if (mMode != null) {
				mMode.finish();
				mMode = null;
			}
			List<Message> messages = MyApp.getInstance().getDatabase().MESSAGES.getAll();
			// The new Containers have no holders yet, so every row is inflated and bound fresh.
			adapter = new MyNewsAdapter(this, getList(messages));
			list.setAdapter(adapter);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The message goes to the editor through a static field rather than the Intent, so it must
		// be set before the activity starts.
		CreateMessageActivity.sTransferMessage = adapter.getItem(position).message;
		Intent intent = new Intent(getApplicationContext(), CreateMessageActivity.class);
		startActivityForResult(intent, 0);
	}
}
