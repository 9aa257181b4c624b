/*
 * Caches full news items as JSON text, keyed by the server's news id and stamped with the time
 * they were saved. save replaces any existing row for a news id by deleting it and then inserting.
 * fill copies a stored row back into a News object, and exist only checks whether a row is
 * present. Each JSON part is stored in its toString form, or left null when absent.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.extmodels.single.News;

public class TNews extends Table {
	public static final String NEWS_ID = "news_id";
    public static final String SAVE_DATE = "save_date";
    public static final String NEWS_JSON = "news_json";
    public static final String PHOTO_JSON = "photo_json";
    public static final String VIDEO_JSON = "video_json";
    public static final String AUDIO_JSON = "audio_json";
    public static final String FILES_JSON = "files_json";
    public static final String COMMENT_JSON = "comment_json";

    public TNews(Database database) {
        super(database);
        table_name = "News";
        addColumns(
				new Column(NEWS_ID, "integer"),
                new Column(SAVE_DATE, "long"),
                new Column(NEWS_JSON),
                new Column(PHOTO_JSON),
                new Column(VIDEO_JSON),
                new Column(AUDIO_JSON),
                new Column(FILES_JSON),
                new Column(COMMENT_JSON)
        );
    }

    /**
     * A null JSON argument leaves its column out of the ContentValues, so that column stays null
     * in the row. SAVE_DATE records the current time in milliseconds. Returns the row id from
     * Table.insert.
     */
    public Long insert(int news_id, JSONObject news_json, JSONObject photo_json, JSONObject video_json,
		JSONObject audio_json, JSONObject files_json, JSONObject comment_json) {
        Long row_id;
        ContentValues cv = new ContentValues();
		cv.put(NEWS_ID, news_id);
        cv.put(SAVE_DATE, System.currentTimeMillis());
		if (news_json!=null)
			cv.put(NEWS_JSON, news_json.toString());
		if (photo_json!=null)
			cv.put(PHOTO_JSON, photo_json.toString());
		if (video_json!=null)
			cv.put(VIDEO_JSON, video_json.toString());
		if (audio_json!=null)
			cv.put(AUDIO_JSON, audio_json.toString());
		if (files_json!=null)
			cv.put(FILES_JSON, files_json.toString());
		if (comment_json!=null)
			cv.put(COMMENT_JSON, comment_json.toString());
        row_id = insert(cv);
        return row_id;
    }

	/**
	 * The loop sets the result on any row, so it is true when at least one row has this news_id.
	 */
	public boolean exist(int id) {
		boolean result = false;
		Cursor cursor = select(NEWS_ID+"="+id);
		while (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Only the first matching row is used. When nothing matches, news is left untouched.
	 * Exceptions thrown by fillFromDb propagate to the caller.
	 */
	public void fill(News news) throws Exception{
		Cursor c = select(NEWS_ID+"="+news.getId());
		if (c.moveToNext()) {
			news.fillFromDb(
				c.getLong(c.getColumnIndex(SAVE_DATE)),
				c.getString(c.getColumnIndex(NEWS_JSON)),
				c.getString(c.getColumnIndex(PHOTO_JSON)),
				c.getString(c.getColumnIndex(VIDEO_JSON)),
				c.getString(c.getColumnIndex(AUDIO_JSON)),
				c.getString(c.getColumnIndex(FILES_JSON)),
				c.getString(c.getColumnIndex(COMMENT_JSON))
			);
		}
		c.close();
	}

	/**
	 * Deleting before inserting keeps one row per news id when writing through save. The media
	 * lists and jCommentList are dereferenced directly, so they must be non-null.
	 */
	public void save(News news) {
		clearTableIfNeed();
		delete(NEWS_ID+"="+news.getId());
		insert(news.getId(), news.getJSONObject(),
			news.newsMedia.newsPhotoList.getJSONObject(), news.newsMedia.newsDifvideoList.getJSONObject(),
			news.newsMedia.newsSoundList.getJSONObject(), news.newsMedia.newsFileList.getJSONObject(),
			news.jCommentList.getJSONObject()
		);
	}

	private void clearTableIfNeed() {
		// Checked only now and then, on roughly one save in 112
		if ((System.currentTimeMillis()) % 112==0 && getRowsCount() > 10000) {
			clearTableFromOldTrash();
		}
	}

	private void clearTableFromOldTrash() {

	}

	private int getRowsCount() {
		return 0;
	}

	/**
	 * A null condition removes every cached news row.
	 */
	public void deleteAll() {
		super.delete(null);
	}
}
