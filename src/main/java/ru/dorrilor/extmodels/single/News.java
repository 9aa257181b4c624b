/*
 * Builds one full news item for display, either from the server or from the local news table,
 * together with its media, comments and map point. fillFromSource picks the path: online it
 * fetches the news, media and comments and then saves the whole object with TNews, while offline
 * it asks TNews to fill the object from a stored row. fillFromDb is the entry for that stored
 * data, parsing the saved JSON and media strings. Both paths derive newsDateString from the news
 * date, and the point is fetched only when the ShortNewsExt passed in has none.
 */
package ru.dorrilor.extmodels.single;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.MyApp;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.jobjects.receivable.collections.JCommentList;
import ru.dorrilor.jobjects.receivable.single.JNews;
import ru.dorrilor.mymodels.NewsMedia;
import ru.dorrilor.tables.TNews;
import ru.dorrilor.tools.NewsDate;

public class News extends JNews {
	private boolean downloadNewsPoint = false;
	/**
	 * Each News takes the NEWS table from the application database when it is created;
	 * fillFromSource uses it both to save and to restore.
	 */
	TNews tNews = MyApp.getInstance().getDatabase().NEWS;

	public boolean isDownloadNewsPoint() {
		return downloadNewsPoint;
	}

	public News(int newsId, ShortNewsExt shn) {
		super(newsId);
		// The point is requested from the server only when the short record came without one; a
		// failed lookup is caught inside NewsPointExt.
		downloadNewsPoint = !shn.hasPoint;
		newsPointExt = new NewsPointExt(id);
		this.shn = shn;
	}

	public NewsPointExt newsPointExt;
	public NewsMedia newsMedia;
	public JCommentList jCommentList;
	public boolean commentsAvailable = false;
	public ShortNewsExt shn;

	/**
	 * Stays 0 unless fillFromDb sets it, so a news item loaded from the server reports a cache
	 * date of 0.
	 */
	long cachedate = 0;

	protected String newsDateString;

	@Override
	protected void someWorkAfterFillWithJsonData() throws Exception {
		newsDateFormat();

		if (downloadNewsPoint) {
			newsPointExt.fillDataFromServer();
		}

	}

	private void newsDateFormat() {
		// Cuts the formatted date at its last ':', so the final colon and what follows are
		// dropped; the string needs at least one ':' or substring throws.
		newsDateString = NewsDate.getNewsDateString(getNewsDate());
		newsDateString = newsDateString.substring(0, newsDateString.lastIndexOf(':'));
	}

	public void fillFromDb(long cache_date, String news, String mediaPhoto, String mediaVideo,
			String mediaSound, String mediaFile, String commentsText) throws Exception {
		cachedate = cache_date;
		try {
			JSONObject jObj = new JSONObject(news);
			fillWithJsonData(jObj);
			newsDateFormat();

			newsMedia = new NewsMedia(getDepartmentId(), getId(), 200, 200);
			jCommentList = new JCommentList(id);

			newsMedia.fillFromDb(mediaPhoto, mediaVideo, mediaSound, mediaFile);

			if (jCommentList.fillFromDb(commentsText))
				commentsAvailable = true;

		} catch (JSONException e) {
			Log.e("fillFromDb", e.toString());
			e.printStackTrace();
		}

	}

	public String getNewsDateString() {
		return newsDateString;
	}

	public boolean fillFromSource(boolean _onLine) throws Exception {
		boolean res = true;
		// The online branch saves only after media and comments are filled, so the stored row
		// holds all of them.
		if (_onLine) {
			fillDataFromServer();

			newsMedia = new NewsMedia(getDepartmentId(), getId(), 200, 200);
			jCommentList = new JCommentList(id);
			newsMedia.fillDataFromServer();

			if (jCommentList.fillDataFromServer())
				commentsAvailable = true;

			tNews.save(this);
		} else {
			// Offline, the result is true only when TNews already has a row for this id.
			res = false;

			if (tNews.exist(getId())) {
				tNews.fill(this);
				res = true;
			}

		}
		return res;
	}

	public long getCacheDate() {
		return cachedate;
	}

}
