/*
 * Reacts to status changes of a FileDownloaderQueue.DownloadingFile by updating an image, a
 * progress label or an error marker. The constructor accepts either a bare ImageView or a
 * container, in which it looks up the image, progress bar and text by id. With a bare ImageView,
 * progress and text stay null, and every update checks for that.
 */
package ru.dorrilor.mngrs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Observable;

import ru.dorrilor.armecolog.R;

/**
 * Отображает ход загрузки изображения и устанавливает его во view по завершении.<br>
 * В конструкторе задаётся view: сам ImageView либо контейнер с image, progressBar и text.<br>
 */
public class DownloadingImageObserver extends DownloadingFileObserver{
	ImageView image;
	ProgressBar progress;
	TextView text;

	public DownloadingImageObserver(View fotoContainer, String pathToImage) {
		super(pathToImage);
		if (fotoContainer instanceof ImageView){
			image = (ImageView) fotoContainer;
			progress=null;
			text=null;
		}
		else{
			image = (ImageView) fotoContainer.findViewById(R.id.image);
			progress = (ProgressBar) fotoContainer
					.findViewById(R.id.progressBar);
			text = (TextView) fotoContainer.findViewById(R.id.text);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The cast expects only DownloadingFile objects to be observed. Status 4 decodes the
		// finished file into the image, 2 shows progress from data, 6 shows an error, and any
		// other value is ignored.
		FileDownloaderQueue.DownloadingFile downloadingFile = (FileDownloaderQueue.DownloadingFile)observable;
		switch (downloadingFile.getStatus()) {
		case 4:
			Bitmap bm = BitmapFactory.decodeFile(
					downloadingFile.getFile().getAbsolutePath());
			image.setImageBitmap(bm);
			break;
		case 2:
			setDownloadPercent((Double)data);
			break;
		case 6:
			setErrorMessage("Ошибка загрузки");
			break;
		}
	}
	private void setErrorMessage(String message){
		if (text!=null)
			text.setText(message);
		else
			image.setBackgroundColor(Color.RED);
		if (progress!=null)
			progress.setVisibility(View.GONE);
	}
	private void setDownloadPercent(Double data) {
		if (text!=null)
			text.setText(String.format("%s",(int)((double)data)));
	}
}
