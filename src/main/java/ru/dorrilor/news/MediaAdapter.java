/*
 * Shows a list of MediaItem pictures, each with a delete button that is shown only for deletable
 * items. It uses the view-holder pattern: a recycled row carries its MediaHolder in its tag, so
 * findViewById runs only when a row is first inflated. The current item is stored in the delete
 * button's tag, which lets one shared listener find the item to delete. Deleting first shows a
 * confirmation dialog and only then removes the item from the adapter.
 */
package ru.dorrilor.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.mymodels.MediaItem;

/**
 * Класс для отображения массива картинок
 */
public class MediaAdapter  extends ArrayAdapter<MediaItem> {

    public List<MediaItem> items;
    public Context context;
    private LayoutInflater vi;

    public MediaAdapter(Context context, List<MediaItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On the reuse path this fresh holder is discarded and replaced by the one stored in the
        // row's tag.
        MediaHolder holder = new MediaHolder();
        if (convertView == null) {
            convertView = vi.inflate(R.layout.media_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.delete = (Button) convertView.findViewById(R.id.delete);

            // The listener is attached only once, at inflate time, because it reads the item from
            // the button tag rather than capturing the position.
            holder.delete.setOnClickListener(deleteClick);

            convertView.setTag(holder);
        } else {
            holder = (MediaHolder) convertView.getTag();
        }

        MediaItem item = items.get(position);

        holder.image.setImageBitmap(item.getImage());
        // The tag is reset on every bind because a recycled row may now show a different item; a
        // stale tag would delete the wrong picture.
        holder.delete.setTag(item);
        // GONE removes the button from the layout, so undeletable items take no space for it.
        if (item.canBeDeleted)
            holder.delete.setVisibility(View.VISIBLE);
        else
            holder.delete.setVisibility(View.GONE);

        return convertView;
    }

    View.OnClickListener deleteClick = new View.OnClickListener() {
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Удалить?")
                        .setTitle("Подтвердите действие")
                        .setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MediaItem mi = (MediaItem)tag;
                                // ArrayAdapter.remove edits the list given to the constructor (the
                                // same list held in items) and notifies the view to redraw.
                                remove(mi);
                            }
                        });
                // With a null listener, the "No" button just closes the dialog.
                builder.setNegativeButton("Нет", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    class MediaHolder {
        ImageView image;
        Button delete;
    }


}
