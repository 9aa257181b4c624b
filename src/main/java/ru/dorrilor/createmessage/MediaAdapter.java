/*
 * Supplies the row views for a list of media items, each with a thumbnail image and a delete
 * button. getView binds an item's bitmap and puts the item in the delete button's tag. The shared
 * click listener reads that tag back, asks for confirmation and removes the item from the adapter.
 */
package ru.dorrilor.createmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.mymodels.MediaItem;

public class MediaAdapter extends ArrayAdapter<MediaItem> {
	  private LayoutInflater vi;
	  public ArrayList<MediaItem> items;
	  public Context context;
	  public boolean showDeleteButton=true;
	  public MediaAdapter(Context context, ArrayList<MediaItem> items) {
	    super(context, 0, items);
	    this.context=context;
	    this.items=items;
	    vi = LayoutInflater.from(context);
	  }
	  
	  /**
	   * One listener is shared by every row. It finds its row's item only through the view tag set
	   * in getView, and it does nothing if that tag is null.
	   */
	  View.OnClickListener deleteClick = new View.OnClickListener() {
	    	
  	    @Override
  	    public void onClick(final View v) {
  	    	final Object tag= v.getTag();
  	    	if(tag!=null)
  	    	{
  	    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
  	    		builder.setMessage("Удалить?")
  	    		       .setTitle("Подтвердите действие")
  	    		       .setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
  	    		           public void onClick(DialogInterface dialog, int id) {	    		        	   
  	    		        	   MediaItem mi = (MediaItem)tag;
  	    		        	   // ArrayAdapter.remove deletes the item from the list backing this
  	    		        	   // adapter and refreshes the views, so the items field shrinks too.
  	    		        	   remove(mi);
  	    		           }
  	    		       });
  	    		builder.setNegativeButton("Нет", null);
  	    		builder.create().show();
  	    	}  	  	 	
  	    }
  	  };
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // A fresh holder is only kept for newly inflated rows. A recycled row replaces it with the
	    // holder stored in the view's tag.
	    MediaHolder holder = new MediaHolder();
	    if (convertView == null) {
	      convertView = vi.inflate(R.layout.media_item, null);
	      holder.image = (ImageView) convertView.findViewById(R.id.image);
	      holder.delete=(Button) convertView.findViewById(R.id.delete);
	      // The flag is applied only when a row is first inflated, so changing it later does not
	      // alter rows already created and being reused.
	      if(!showDeleteButton) holder.delete.setVisibility(View.GONE);
	      holder.delete.setOnClickListener(deleteClick);
	      convertView.setTag(holder);
	    } else {
	      holder = (MediaHolder) convertView.getTag();
	    }

	    MediaItem item=items.get(position);
	    holder.image.setImageBitmap(item.getImage());
	    // The tag is reset on every bind, so a recycled button always points at the item now shown
	    // in its row.
	    holder.delete.setTag(item);
	    return convertView;
	  }

	  class MediaHolder {
	    ImageView image;
	    Button delete;
	  }
}
