/*
 * A ListView in multiple-choice mode in which a touch in the leftmost seventh of its width toggles
 * a row's check, while other touches behave as in a normal list. Every change made through
 * setItemChecked opens, retitles or finishes an action mode whose menu deletes or sends the
 * checked messages. The view reads the activity's adapter and sender queue and casts its context,
 * so it must be inflated by a MyNewsActivity. Closing the action mode clears all checks.
 */
package ru.dorrilor.mynews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.transmittable.Message;

public class SelectListView extends ListView {
	
	/**
	 * True from a touch-down inside the strip until the gesture ends or leaves its start row.
	 */
	boolean mSelectionMode = false;
	int mStartPosition;
	private MyNewsActivity mActivity;
	ActionMode mActionMode;

	public SelectListView(Context context) {
		this(context, null, 0);
	}

	public SelectListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChoiceMode(CHOICE_MODE_MULTIPLE);
		mActivity = (MyNewsActivity) context;
	}

	/**
	 * Unlike ListView's own version, this never toggles the check state in multiple-choice mode,
	 * so a normal tap only runs the click listener.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = false;
		OnItemClickListener mOnItemClickListener = getOnItemClickListener();
		if (mOnItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			if (view != null) {
				view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			}
			mOnItemClickListener.onItemClick(this, view, position, id);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = true;
		int action = ev.getAction();

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// With a width of 700 the strip is x below 100; a down at x 50 over row 3 sets the start
		// position to 3.
		if ((action == MotionEvent.ACTION_DOWN) & (x < getWidth() / 7)) {
			mSelectionMode = true;
			mStartPosition = this.pointToPosition(x, y);
		}

		if (!mSelectionMode) {
			// Outside the strip, or after a drag has left the start row, the ListView handles
			// scrolling and clicks itself.
			handled = super.onTouchEvent(ev);

		} else
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.pointToPosition(x, y) != mStartPosition) {
					mSelectionMode = false;
				}
				break;
			// Up, cancel and any other action end the gesture; a touch that stayed on row 3
			// toggles row 3.
			default:
				mSelectionMode = false;
				int itemPosition = this.pointToPosition(x, y);
				if (mStartPosition != INVALID_POSITION) {
					setItemChecked(itemPosition, !isItemChecked(itemPosition));
				}
			}
		
		return handled;
	}
	
	/**
	 * Any change made through this method keeps the action mode in step with the checks.
	 */
	@Override
	public void setItemChecked(int position, boolean value) {
		super.setItemChecked(position, value);
		actionModeStatusChanged();
	}

	public void actionModeStatusChanged(){
		// The number of checked rows decides whether the action mode is shown; for 2 rows the
		// title reads "Выбрано: 2".
		int checkedCount = getCheckItemIds().length;
		if (checkedCount == 0){
			// Finishing leads to onDestroyActionMode, which clears the field and the checks.
			if (mActionMode != null)
				mActionMode.finish();
		} else {
			if (mActionMode == null)
				mActionMode = mActivity.startActionMode(new ModeCallback());
			mActionMode.setTitle(("Выбрано: " + checkedCount));
		}
	}

	/**
	 * Uses super.setItemChecked so that clearing does not call actionModeStatusChanged, which
	 * could reopen the mode. False entries can stay in the array, so each value is tested.
	 */
	public void clearChecked() {
		SparseBooleanArray checkedPositions = getCheckedItemPositions();
		for (int i = 0; i < checkedPositions.size(); i++) {
			if (checkedPositions.valueAt(i)) {
				super.setItemChecked(checkedPositions.keyAt(i), false);
			}
		}
	}

	class ModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActivity.getSupportMenuInflater().inflate(R.menu.my_news_action_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The checked containers are collected first, because mode.finish below clears the
			// checks before any dialog answer arrives.
			final List<Container> sItems = new ArrayList<Container>();

			for (int i = 0; i < mActivity.adapter.items.size(); i++) {
				if (isItemChecked(i)) {
					Container c = mActivity.adapter.items.get(i);
					sItems.add(c);

				}
			}
			
			switch (item.getItemId()) {
			case R.id.delete: {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("Удалить?")
						.setTitle("Подтвердите действие")
						.setPositiveButton("Удалить",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										for (Container c : sItems){
											// Messages with status SENDING stay in both the list
											// and the database.
											if (!c.message.getStatus().equals(Message.Status.SENDING)){
												mActivity.adapter.items.remove(c);
												c.message.deleteFromDb();
											}
										}
										mActivity.adapter.notifyDataSetChanged();
									}
								});

				builder.setNegativeButton("Нет", null);
				builder.create().show();
				break;
			}

			case R.id.send:
				for (Container c : sItems){
					// Editable messages are queued with their id, and need_edit ones are only
					// reported. Non-editable ones ask for confirmation and are queued with id -1
					// when confirmed.
					if (c.message.isEditable()){
						if (c.message.need_edit){
							Toast.makeText(mActivity, c.message.getStatus(), Toast.LENGTH_SHORT).show();
						} else {
							Message m = c.message;
							c.message.setStatus(Message.Status.SENDING);
							boolean putted = mActivity.senderQueue.download(m.getId(), m, c.holder);
							Log.i("MyCustomAdapter getView", m.getId() + " try to put in queue.putted=" + putted);
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage("Переотправить сообщение - " + c.message.getTitle() + "?")
								.setTitle("Подтвердите действие")
								.setPositiveButton("Переотправить", new sendQuestionListener(c));
						builder.setNegativeButton("Нет", null);
						builder.create().show();			
					}
				}
				// The queue is started right after the loop; resends confirmed later are added to
				// it while it runs.
				if (!mActivity.senderQueue.isAlive()){
					Log.i("onActionItemClicked send", "senderQueue start");
					mActivity.senderQueue.start();
				} else Log.i("onActionItemClicked send", "senderQueue not started becose is alive");
				break;
			}
			mode.finish();
			return true;
		}

		/**
		 * Holds the container for one resend dialog, so each dialog queues its own message.
		 */
		class sendQuestionListener implements DialogInterface.OnClickListener{
			Container c;
			public sendQuestionListener(Container c){
				this.c = c;
			}
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Message m = c.message;
				m.setStatus(Message.Status.SENDING);
				boolean putted = mActivity.senderQueue.download(-1, m, c.holder);
				Log.i("MyCustomAdapter getView", m.getId() + " try to put in queue.putted=" + putted);
			}
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			clearChecked();
		}

	}
}
