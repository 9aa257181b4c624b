/*
 * Holds one row's views and observes uploads. It switches the status text, progress bar and date
 * as a message and its files move through the upload states. UploadingMessage events drive the
 * overall state: pending and uploading hide the date, complete and error restore it, complete
 * tints the row green, and errors open a dialog through the activity. Every other Observable is
 * treated as an UploadingFile whose upload updates carry a percentage. Each update ends by
 * invalidating the list so the changed views are redrawn.
 */
package ru.dorrilor.mynews;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import ru.dorrilor.mngrs.UploadingFile;
import ru.dorrilor.mngrs.UploadingMessage;
import ru.dorrilor.tools.FileInformation;

public class ViewHolder implements Observer {

	View view;
	ImageView image;
	TextView title;
	TextView description;
	TextView status;
	TextView date;
	ProgressBar progressBar;
	CheckBox cb;
	MyNewsActivity activity;
	
	public ViewHolder(MyNewsActivity activity){
		this.activity = activity;
	}
	
	public void setGreenColor(){
		// An alpha of 40 out of 255 gives a faint green.
		cb.setBackgroundColor(Color.argb(40, 0, 255, 0));
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof UploadingMessage){
			UploadingMessage upm = (UploadingMessage) observable;
			if (upm != null){
				switch (upm.getStatus()) {
				case UploadingMessage.PENDING:
					Log.i("update Observer UploadingMessage", upm.getStatusText());
					status.setText("Ожидает в очереди...");
					date.setVisibility(View.INVISIBLE);
					break;
				case UploadingMessage.UPLOADING:
					Log.i("update Observer UploadingMessage", upm.getStatusText());
					status.setText("Отправляется...");
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(true);
					date.setVisibility(View.INVISIBLE);
					break;
				case UploadingMessage.COMPLETE:
					Log.i("update Observer UploadingMessage", upm.getStatusText());
					progressBar.setVisibility(View.INVISIBLE);
					date.setVisibility(View.VISIBLE);
					// On COMPLETE, a non-null error text is reported as a message sent without its
					// media files.
					if (upm.getErrorText() == null){
						status.setText("Отправлено");	
					} else {
						status.setText("Отправлено c ошибкой");
						activity.showDialog("Предупреждение", "При отправке медиафайлов произошла ошибка (Сообщение отправлено без медиафайлов):\n" + upm.getErrorText());
					}
					setGreenColor();
					break;
				case UploadingMessage.ERROR:
					Log.w("update Observer UploadingMessage", upm.getStatusText());
					progressBar.setVisibility(View.INVISIBLE);
					date.setVisibility(View.VISIBLE);
					status.setText("Ошибка отправки");
					activity.showDialog("Ошибка", "При отправке сообщения произошла ошибка:\n-" + upm.getErrorText());
					 break;
				}		 
			}
		} else {
			// Holders must only observe UploadingMessage or UploadingFile, because any other type
			// fails this cast.
			UploadingFile upf = (UploadingFile) observable;
			if (upf != null){
				Log.i("update Observer UploadingFile", upf.getStatusText());				
				switch (upf.getStatus()) {
				// When a file finishes, the bar goes back to indeterminate while the rest of the
				// message uploads.
				case UploadingFile.COMPLETE:
					progressBar.setIndeterminate(true);
					status.setText("Отправляется...");
					break;
				case UploadingFile.UPLOADING:
					// Without data the bar becomes determinate and keeps its previous value.
					if (data == null){
						progressBar.setIndeterminate(false);
						break;
					}
					// The percentage arrives as any object whose text parses as a double and is
					// truncated, so 42.7 becomes 42.
					int p = (int) Double.parseDouble(data.toString());
					progressBar.setProgress(p);
					// The format % 3d pads to three characters with a leading space, so 7 shows as
					// "  7".
					status.setText(String.format("Загружается файл % 3d%% %s", p, FileInformation.getSizeString((long) upf.getSize())));
				}
			}
		}
		// Redrawing calls getView again, which only resyncs the checkbox, so the text set here
		// survives.
		activity.list.invalidateViews();
	}
}
