package ru.dorrilor.extmodels.single;

import android.util.Log;

import ru.dorrilor.jobjects.receivable.single.JNewsPoint;

/**
 * Point loader whose failure means "no location", not an error.
 */
public class NewsPointExt extends JNewsPoint {
	public NewsPointExt(int newsId) {
		super(newsId);
	}

	private boolean haveLocation = false;
	public boolean isHaveLocation() {
		return haveLocation;
	}
	
	
	@Override
	public boolean fillDataFromServer() throws Exception {
		// Переопределяем метод, чтобы перехватить событие
		// возможного не нахождения точки
		try {
			super.fillDataFromServer();
			haveLocation = true;
			return true;
		} catch (Exception e) {
			haveLocation = false;
			Log.e("NewsPointExt", e.toString());
			return true;
			// пробрасывать дальше не стоит
		}

	}
}
