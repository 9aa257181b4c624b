/*
 * Stores outgoing messages in the Messages table, with one column per message field. insert writes
 * a Message: list fields are flattened by convertArrayToString, booleans go through boolToInt, and
 * the id decides between adding a row and updating one. get reads rows back newest first and
 * rebuilds each Message in getMessage, which reverses those conversions. The column-name constants
 * are used by the schema, the writer and the reader, so all three stay aligned. All storage goes
 * through the select, insert, update and delete inherited from Table.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.extmodels.transmittable.Message;

public class TMessages extends Table {

    /**
     * Each constant is a column name in the schema and also the key used in ContentValues and
     * cursor lookups, so renaming one renames the stored column.
     */
    public static final String NEWS_DATE = "news_date";
    public static final String NEWS_HOUR = "news_hour";
    public static final String NEWS_MINUTE = "news_minute";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String NEWS_TYPE = "news_type";
    public static final String CATEGORY = "category";
    public static final String DEPARTMENT = "department";
    public static final String PHOTO_MAIN = "photo_main";
    public static final String POINT = "point";
    public static final String PHOTOS = "photos";
    public static final String PHOTOS_NAME = "photos_name";
    public static final String PHOTOS_DESC = "photos_desc";
    public static final String VIDEO = "video";
    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_DESC = "video_desc";
    public static final String FILES = "files";
    public static final String FILES_NAME = "files_name";
    public static final String FILES_DESC = "files_desc";
    public static final String SOUNDS = "sounds";
    public static final String SOUNDS_NAME = "sounds_name";
    public static final String SOUNDS_DESC = "sounds_desc";
    public static final String DIFVIDEO = "difvideo";
    public static final String DIFVIDEO_NAME = "difvideo_name";
    public static final String DIFVIDEO_DESC = "difvideo_desc";
    public static final String STATUS = "status";
    public static final String NEED_EDIT = "need_edit";
    public static final String LOCATION_PROVIDER = "location_provider";
    public static final String LOCATION_ACCURACY = "location_accuracy";
    public static final String CUSTOM_FIELDS = "custom_fields";
    public static final String MEDIA_PATHS = "media_paths";

    /**
     * Only PHOTO_MAIN and NEED_EDIT are declared integer; every other column takes Column's
     * one-argument default, including LOCATION_ACCURACY, which getMessage reads with getFloat.
     */
    public TMessages(Database database) {
        super(database);
        table_name = "Messages";
        addColumns(
                new Column(NEWS_DATE),
                new Column(NEWS_HOUR),
                new Column(NEWS_MINUTE),
                new Column(TITLE),
                new Column(TEXT),
                new Column(NEWS_TYPE),
                new Column(CATEGORY),
                new Column(DEPARTMENT),
                new Column(PHOTO_MAIN, "integer"),
                new Column(POINT),
                new Column(PHOTOS),
                new Column(PHOTOS_NAME),
                new Column(PHOTOS_DESC),
                new Column(VIDEO),
                new Column(VIDEO_NAME),
                new Column(VIDEO_DESC),
                new Column(FILES),
                new Column(FILES_NAME),
                new Column(FILES_DESC),
                new Column(SOUNDS),
                new Column(SOUNDS_NAME),
                new Column(SOUNDS_DESC),
                new Column(DIFVIDEO),
                new Column(DIFVIDEO_NAME),
                new Column(DIFVIDEO_DESC),
                new Column(STATUS),
                new Column(NEED_EDIT, "integer"),
                new Column(LOCATION_PROVIDER),
                new Column(LOCATION_ACCURACY),
                new Column(CUSTOM_FIELDS),
                new Column(MEDIA_PATHS)
        );
    }

    /**
     * Builds a Message from the cursor's current row, so the cursor must already be positioned.
     * The arguments follow the Message constructor's order, not the schema's; for example
     * MEDIA_PATHS comes before CUSTOM_FIELDS. Each list column is turned back into an array by
     * convertStringToArray, the counterpart of convertArrayToString in insert. NEED_EDIT is turned
     * back into a boolean by intToBool. The _id column comes from BaseColumns rather than from
     * this class's constants.
     */
    private Message getMessage(Cursor c) {
        return new Message(
                c.getInt(c.getColumnIndex(BaseColumns._ID)),
                c.getString(c.getColumnIndex(NEWS_DATE)),
                c.getString(c.getColumnIndex(NEWS_HOUR)),
                c.getString(c.getColumnIndex(NEWS_MINUTE)),
                c.getString(c.getColumnIndex(TITLE)),
                c.getString(c.getColumnIndex(TEXT)),
                c.getString(c.getColumnIndex(NEWS_TYPE)),
                c.getString(c.getColumnIndex(CATEGORY)),
                c.getString(c.getColumnIndex(DEPARTMENT)),
                c.getInt(c.getColumnIndex(PHOTO_MAIN)),
                convertStringToArray(c.getString(c.getColumnIndex(POINT))),
                convertStringToArray(c.getString(c.getColumnIndex(PHOTOS))),
                convertStringToArray(c.getString(c.getColumnIndex(PHOTOS_NAME))),
                convertStringToArray(c.getString(c.getColumnIndex(PHOTOS_DESC))),
                convertStringToArray(c.getString(c.getColumnIndex(VIDEO))),
                convertStringToArray(c.getString(c.getColumnIndex(VIDEO_NAME))),
                convertStringToArray(c.getString(c.getColumnIndex(VIDEO_DESC))),
                convertStringToArray(c.getString(c.getColumnIndex(FILES))),
                convertStringToArray(c.getString(c.getColumnIndex(FILES_NAME))),
                convertStringToArray(c.getString(c.getColumnIndex(FILES_DESC))),
                convertStringToArray(c.getString(c.getColumnIndex(SOUNDS))),
                convertStringToArray(c.getString(c.getColumnIndex(SOUNDS_NAME))),
                convertStringToArray(c.getString(c.getColumnIndex(SOUNDS_DESC))),
                convertStringToArray(c.getString(c.getColumnIndex(DIFVIDEO))),
                convertStringToArray(c.getString(c.getColumnIndex(DIFVIDEO_NAME))),
                convertStringToArray(c.getString(c.getColumnIndex(DIFVIDEO_DESC))),
                c.getString(c.getColumnIndex(STATUS)),
                intToBool(c.getInt(c.getColumnIndex(NEED_EDIT))),
                c.getString(c.getColumnIndex(LOCATION_PROVIDER)),
                c.getFloat(c.getColumnIndex(LOCATION_ACCURACY)),
                c.getString(c.getColumnIndex(MEDIA_PATHS)),
                c.getString(c.getColumnIndex(CUSTOM_FIELDS))
        );
    }

    /**
     * Returns two different kinds of number, depending on the id. For a new message it returns the
     * new row id, for example 42. For a stored message, for example one with id 7, it returns the
     * update count for "_id=7", boxed as a Long: 1 if that row exists, 0 if it does not.
     */
    public Long insert(Message t) {
        ContentValues cv = new ContentValues();
        cv.put(NEWS_DATE, t.getNewsDate());
        cv.put(NEWS_HOUR, t.getNewsHour());
        cv.put(NEWS_MINUTE, t.getNewsMinute());
        cv.put(TITLE, t.getTitle());
        cv.put(TEXT, t.getText());
        cv.put(NEWS_TYPE, t.getNewsType());
        cv.put(CATEGORY, t.getCategory());
        cv.put(DEPARTMENT, t.getDepartment());
        cv.put(PHOTO_MAIN, t.getPhotoMain());
        cv.put(POINT, convertArrayToString(t.getPoint()));
        cv.put(PHOTOS, convertArrayToString(t.getPhotos()));
        cv.put(PHOTOS_NAME, convertArrayToString(t.getPhotosName()));
        cv.put(PHOTOS_DESC, convertArrayToString(t.getPhotosDesc()));
        cv.put(VIDEO, convertArrayToString(t.getVideo()));
        cv.put(VIDEO_NAME, convertArrayToString(t.getVideoName()));
        cv.put(VIDEO_DESC, convertArrayToString(t.getVideoDesc()));
        cv.put(FILES, convertArrayToString(t.getFiles()));
        cv.put(FILES_NAME, convertArrayToString(t.getFilesName()));
        cv.put(FILES_DESC, convertArrayToString(t.getFilesDesc()));
        cv.put(SOUNDS, convertArrayToString(t.getSounds()));
        cv.put(SOUNDS_NAME, convertArrayToString(t.getSoundsName()));
        cv.put(SOUNDS_DESC, convertArrayToString(t.getSoundsDesc()));
        cv.put(DIFVIDEO, convertArrayToString(t.getDifvideo()));
        cv.put(DIFVIDEO_NAME, convertArrayToString(t.getDifvideoName()));
        cv.put(DIFVIDEO_DESC, convertArrayToString(t.getDifvideoDesc()));
        // status and need_edit are read as fields rather than through getters; NEED_EDIT is stored
        // as an integer via boolToInt and read back with intToBool.
        cv.put(STATUS, t.status);
        cv.put(NEED_EDIT, boolToInt(t.need_edit));
        cv.put(LOCATION_PROVIDER, t.getLocationProvider());
        cv.put(LOCATION_ACCURACY, t.getLocationAccuracy());
        cv.put(MEDIA_PATHS, t.getMediaPaths());
        cv.put(CUSTOM_FIELDS, t.getCustomFields());

        // A new message has id -1 and is inserted, otherwise the stored row is updated
        return t.getId() == -1 ? insert(cv) : Long.valueOf(update(cv, "_id=" + t.getId()));
    }

    /**
     * where_query is a raw SQL condition; null selects every row. Results are ordered by _id
     * descending, so the most recently inserted messages come first.
     */
    public List<Message> get(String where_query) {
        List<Message> t = new ArrayList<>();
        Cursor cursor = select(null, where_query, null, null, null, "_id desc", null);
        while (cursor.moveToNext()) {
            t.add(getMessage(cursor));
        }
        cursor.close();
        return t;
    }

    public List<Message> getAll() {
        return get(null);
    }

    /**
     * A null condition removes every row in the table.
     */
    public void deleteAll() {
        super.delete(null);
    }

    /**
     * Removes the single row whose _id equals the message's id.
     */
    public void delete(Message t) {
        super.delete("_id=" + t.getId());
    }
}
