/*
 * Builds list rows for Containers and caches each row's ViewHolder on its Container. After the
 * first inflation, that row view is returned for the item every time, whatever convertView is
 * passed. Because a row is bound only once, later text and progress changes come from
 * ViewHolder.update and are not overwritten here.
 */
package ru.dorrilor.mynews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.mngrs.AppResources;

public class MyNewsAdapter extends ArrayAdapter<Container> {
	
	MyNewsActivity activity;
	/**
	 * This is the same list given to super, so edits made through items are seen by the
	 * ArrayAdapter after notifyDataSetChanged.
	 */
	protected List <Container> items;
	/**
	 * The placeholder bitmap is fetched once per adapter and shared by rows without a main photo.
	 */
	Bitmap noMainPhoto = AppResources.getNoMainPhotoImage();
	
	public MyNewsAdapter(MyNewsActivity activity, List<Container> objects) {
		super(activity, R.layout.my_news_item, objects);
		this.activity = activity;
		items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Container item = items.get(position);
		ViewHolder holder = item.holder;
		
		Message m = item.message;
		// First draw for this container: inflate, bind all fields and store the holder on the
		// container.
		if (holder == null){
			holder = new ViewHolder(activity);
			holder.view = LayoutInflater.from(getContext()).inflate(R.layout.my_news_item, null);
			convertView = holder.view;

			holder.image = (ImageView) holder.view.findViewById(R.id.image);
			holder.title = (TextView) holder.view.findViewById(R.id.title);
			holder.description = (TextView) holder.view.findViewById(R.id.description);
			holder.status = (TextView) holder.view.findViewById(R.id.status);
			holder.date = (TextView) holder.view.findViewById(R.id.date);
			holder.progressBar = (ProgressBar) holder.view.findViewById(R.id.progressBar);
			holder.cb = (CheckBox) holder.view.findViewById(R.id.checkBox);
			item.holder = holder;

			holder.title.setText(m.getTitle());
			Bitmap bm = m.getMainPhotoImage();
			if (bm!=null)
				holder.image.setImageBitmap(bm);
			else holder.image.setImageBitmap(noMainPhoto);
			holder.description.setText(m.getText());
			holder.status.setText(m.getStatus());
			holder.date.setText(String.format("%s %s:%s", m.getNewsDate(), m.getNewsHour(), m.getNewsMinute()));
			// The checkbox tag links the widget back to its container.
			holder.cb.setTag(item);
			holder.cb.setChecked(activity.list.isItemChecked(position));
			// Editable rows get no tint; the others get the same green as a completed upload.
			if (m.isEditable())
				holder.cb.setBackgroundColor(Color.TRANSPARENT);
			else
				holder.setGreenColor();
		}

		// Runs on every call, so a reused row follows the list's current check state.
		holder.cb.setChecked(activity.list.isItemChecked(position));

		return holder.view;
	}
}
