/*
 * Carries a pending edit of one news item (status, confirmation, location, comment-visibility
 * flags, custom fields and a list of local media files), which can be stored in the local database
 * and sent later. Media are kept as one encoded mediaPaths string. fillDataFromServer(observer,
 * handler) decodes that string, uploads each file, fills the sounds, difvideo and photos arrays
 * with the server's temporary names and the original file names, and then hands off to the
 * inherited fillDataFromServer(). getJSONStringer builds the request from whatever fields are set
 * at that moment, so the uploads must finish first. Upload failures collect in uploadErrors and
 * are read afterwards through getUploadErrorsText.
 */
package ru.dorrilor.jobjects.transmittable;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModel;
import ru.dorrilor.json.TransmittableJson;
import ru.dorrilor.mngrs.UploadingFile;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.server.RestServer;
import ru.dorrilor.tools.FileInformation;

public class JEditPackage extends TransmittableJson implements SavableToDbModel {
    public String assigned_status = null;
    public String assigned_organization_id = null;
    public String assigned_user_id = null;
    public String category_id = null;
    public String news_type_id = null;
    public String confirmed = null;
    public boolean restricted;
    public boolean archive;
    public String system_data = null;
    public String update_comments = null;
    public boolean updatecomment_visible_all;
    public boolean updatecomment_visible_assigned_to;
    public boolean updatecomment_visible_assigned_to_user;
    public boolean updatecomment_visible_user;
    /**
     * A latitude of exactly 0 is treated as no location, both when building the request and in
     * hasLocationChange.
     */
    double lat;
    double lon;

    /**
     * Encoded media list with one "path,type;" entry per item, e.g. "/a.jpg,2;/b.mp3,0;";
     * fillDataFromServer reads the type code to choose the upload target.
     */
    public String mediaPaths = "";

    public boolean need_send = true;
    public int row_id = -1;
    public int news_id;

    public String title;
    public String text;
    public String category;
    public String newsType;
    public String[] point;
    public String newsDate;
    public String customFields;
    public String author;
    public String department;

    //<editor-fold defaultstate="collapsed" desc="files">
    public String[] files;
    public String[] filesName;
    public String[] filesDesc;

    public String[] photos;
    public String[] photosName;
    public String[] photosDesc;

    public String[] video;
    public String[] videoName;
    public String[] videoDesc;

    /**
     * Video uploads land here rather than in video, and are sent under the "files" key together
     * with sounds.
     */
    public String[] difvideo;
    public String[] difvideoName;
    public String[] difvideoDesc;

    public String[] sounds;
    public String[] soundsName;
    public String[] soundsDesc; //</editor-fold>

    /**
     * Grows with each failed uploadFile call and is never cleared in this class, so errors from an
     * earlier send remain in it.
     */
    List<String> uploadErrors = new ArrayList<>();

    public String getUploadErrorsText() {
        // Returns null when there were no errors; otherwise it returns a header line followed by
        // one "-" line per error, e.g. two errors give the header plus "-e1\n-e2\n".
        String result = null;
        if (!uploadErrors.isEmpty()) {
            result = "При загрузке файлов произошли следующие ошибки:\n";
            for (String t : uploadErrors) {
                result += "-" + t + "\n";
            }
        }
        return result;
    }

    //Загрузить файл
    public String uploadFile(Observer observer, URL u, String path, Handler handler) {
        // The upload runs through a direct run() call, so this method returns only after run()
        // does. A temporary server name is returned only when the status is COMPLETE and a name
        // came back. Every other outcome records the error text plus the file name and returns
        // null.
        File f = new File(path);
        UploadingFile uf = new UploadingFile(u, f, observer, handler);
        uf.run();
        if (uf.getStatus() == UploadingFile.COMPLETE) {
            if (uf.getUploadedFileTempName() != null) {
                return uf.getUploadedFileTempName();
            } else {
                uploadErrors.add(uf.getErrorText() + " " + f.getName());
            }
        } else {
            uploadErrors.add(uf.getErrorText() + " " + f.getName());
        }
        return null;
    }

    @Override
    public void saveToDb() {
        try {
            // A JSONException from the insert is logged and reported silently through ACRA, not
            // rethrown, so the caller cannot tell that the save failed.
            MyApp.getInstance().getDatabase().EDIT_PACKAGES.insert(this);
        } catch (JSONException e) {
            Log.e("JEditPackage saveToDb", e.toString());
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    public void deleteFromDb() {

    }

    public JEditPackage(int newsId) {
        this.news_id = newsId;
    }

    @Override
    public String getRestPath() {
        // e.g. news_id 7 gives "news/7/update".
        return String.format("news/%s/update", news_id);
    }

    public void setMedia(List<MediaItem> media) {
        // Rebuilds the string from scratch, so earlier media are replaced rather than appended.
        mediaPaths = "";
        for (MediaItem mi : media) {
            mediaPaths = mediaPaths + mi.getFilePath() + "," + mi.getFileType() + ";";
        }
    }

    public boolean equalsMedia(ArrayList<MediaItem> media) {
        // Uses the same encoding as setMedia, so the comparison is order-sensitive: the same items
        // in another order compare unequal.
        String tmpMediaPaths = "";
        for (MediaItem mi : media) {
            tmpMediaPaths = tmpMediaPaths + mi.getFilePath() + "," + mi.getFileType() + ";";
        }
        return mediaPaths.equals(tmpMediaPaths);
    }

    public String getMediaPaths() {
        return mediaPaths;
    }

    public List<String[]> getMediaPathsList() {
        List<String[]> mps = new ArrayList<>();
        // Splits on ";" and then on ","; any entry that does not give exactly two parts, such as a
        // path containing a comma, is dropped. Each kept entry is {path, type}.
        if (mediaPaths != null && mediaPaths.length() != 0) {
            String[] splitedMediaPaths = mediaPaths.split(";");
            for (int i = 0; i < splitedMediaPaths.length; ++i) {
                String[] pathType = splitedMediaPaths[i].split(",");
                if (pathType != null) {
                    if (pathType.length == 2)
                        mps.add(pathType);
                }
            }
        }
        return mps;
    }

    static public JEditPackage getFromDb(int newsId) {
        // Reads a stored package back from the same EDIT_PACKAGES table that saveToDb inserts
        // into, looked up by news id.
        return MyApp.getInstance().getDatabase().EDIT_PACKAGES.get(newsId);
    }

    public void parseJson(JSONObject j) {
        // Missing keys fall back to the org.json opt defaults instead of throwing, so a partial
        // object still loads.
        assigned_status = j.optString("assigned_status");
        assigned_organization_id = j.optString("assigned_organization_id");
        assigned_user_id = j.optString("assigned_user_id");
        category_id = j.optString("category_id");
        news_type_id = j.optString("news_type_id");
        confirmed = j.optString("confirmed");
        restricted = j.optBoolean("restricted");
        archive = j.optBoolean("archive");
        system_data = j.optString("system_data");
        update_comments = j.optString("update_comments");

        JSONArray ar = j.optJSONArray("point");
        if (ar != null) {
            // The point array is ordered longitude first and latitude second; getJSONStringer
            // writes it back in that same order.
            lat = ar.optDouble(1);
            lon = ar.optDouble(0);
        }

        updatecomment_visible_all = j.optBoolean("updatecomment_visible_all");
        updatecomment_visible_user = j.optBoolean("updatecomment_visible_user");
        updatecomment_visible_assigned_to = j.optBoolean("updatecomment_visible_assigned_to");
        updatecomment_visible_assigned_to_user = j.optBoolean("updatecomment_visible_assigned_to_user");
    }

    //<editor-fold defaultstate="collapsed" desc="getJSONStringer">
    @Override
    public JSONStringer getJSONStringer() throws JSONException {
        // Only non-null strings and flags that are true are written. False flags and unset fields
        // are left out of the object entirely rather than sent as false or null.
        JSONStringer js = new JSONStringer().object();

        putValue(js, update_comments, "update_comments");
        putValue(js, assigned_status, "assigned_status");
        putValue(js, confirmed, "confirmed");
        //<editor-fold defaultstate="collapsed" desc="Point">
        if (lat != 0) {
            // e.g. lat 55.7 and lon 37.6 give "point":[37.6,55.7].
            js.key("point").array().value(lon).value(lat).endArray();
        }//</editor-fold>
        if (updatecomment_visible_user) {
            js.key("updatecomment_visible_user").value(true);
        }
        if (updatecomment_visible_assigned_to) {
            js.key("updatecomment_visible_assigned_to").value(true);
        }
        if (updatecomment_visible_assigned_to_user) {
            js.key("updatecomment_visible_assigned_to_user").value(true);
        }
        if (updatecomment_visible_all) {
            js.key("updatecomment_visible_all").value(true);
        }
        //<editor-fold defaultstate="collapsed" desc="putMedia">
        //<editor-fold defaultstate="collapsed" desc="photos">
        if (photos != null) {
            js.key("photos").array();
            for (int i = 0; i < photos.length; i++) {
                // Relies on photosName having an entry for every index of photos, which
                // fillDataFromServer guarantees by adding to both lists together.
                js.object().key("file").value(photos[i])
                        .key("fileName").value(photosName[i]).endObject();
            }
            js.endArray();
        } //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="files">
        if (difvideo != null || sounds != null) {
            // Video and audio uploads share one "files" array, with videos first; the key is
            // opened only if at least one of the two arrays exists.
            JSONStringer files = js.key("files").array();
            if (difvideo != null) {
                for (int i = 0; i < difvideo.length; i++) {
                    files.object().key("file").value(difvideo[i])
                            .key("fileName").value(difvideoName[i]).endObject();
                }
            }
            if (sounds != null) {
                for (int i = 0; i < sounds.length; i++) {
                    files.object().key("file").value(sounds[i])
                            .key("fileName").value(soundsName[i]).endObject();
                }
            }
            files.endArray();
        } //</editor-fold>//</editor-fold>
        putValue(js, customFields, "custom_fields");
        js.endObject();
        return js;
    }//</editor-fold>

    protected void putValue(JSONStringer js, Object o, String key) throws JSONException {
        if (o != null) {
            // Keys with null values are skipped; any other object goes through JSONStringer.value
            // as it is.
            js.key(key).value(o);
        }
    }

    @Override
    public String getInnerTag() {
        return null;
    }

    @Override
    protected void fillWithJsonData(JSONObject j) throws JSONException {

    }

    //<editor-fold defaultstate="collapsed" desc="fillDataFromServer">
    public boolean fillDataFromServer(Observer observer, Handler handler) throws Exception {

        // Supplies the authenticated upload URLs built below.
        RestServer s = RestServer.getAppServer();

        //<editor-fold defaultstate="collapsed" desc="Загрузка файлов на сервер">
        List<String> soundsList = new ArrayList<>();
        // Names and temporary names are added in pairs, so index i in each list refers to the same
        // file.
        List<String> soundsTmpList = new ArrayList<>();
        List<String> videoList = new ArrayList<>();
        List<String> videoTmpList = new ArrayList<>();
        List<String> picturesList = new ArrayList<>();
        List<String> picturesTmpList = new ArrayList<>();

        List<String[]> pathsTypes = getMediaPathsList();
        for (String[] piceType : pathsTypes) {
            // A type code outside 0 to 2 is skipped silently, while a non-numeric code makes
            // parseInt throw NumberFormatException and aborts the whole send.
            String p = piceType[0];
            String tmpT;
            // Media type: 0 - audio, 1 - video, 2 - photo
            switch (Integer.parseInt(piceType[1])) {
                case 0:
                    // A fresh authenticated URL is built for each file; audio and video go to
                    // upload/files and photos go to upload/photos.
                    URL u = new URL(s.getAuthenticatedUrlString("upload/files"));
                    tmpT = uploadFile(observer, u, p, handler);
                    // A failed upload returns null and is left out of both lists. Its error is
                    // already in uploadErrors, and the send still goes ahead without that file.
                    if (tmpT != null) {
                        soundsList.add(FileInformation.getFileName(p));
                        soundsTmpList.add(tmpT);
                    }
                    break;
                case 1:
                    u = new URL(s.getAuthenticatedUrlString("upload/files"));
                    tmpT = uploadFile(observer, u, p, handler);
                    if (tmpT != null) {
                        videoList.add(FileInformation.getFileName(p));
                        videoTmpList.add(tmpT);
                    }
                    break;
                case 2:
                    u = new URL(s.getAuthenticatedUrlString("upload/photos"));
                    tmpT = uploadFile(observer, u, p, handler);
                    if (tmpT != null) {
                        picturesList.add(FileInformation.getFileName(p));
                        picturesTmpList.add(tmpT);
                    }
                    break;
            }
        } //</editor-fold>

        // Each array is replaced only when that kind had at least one successful upload; otherwise
        // whatever it held before is kept and sent.
        if (!soundsTmpList.isEmpty()) {
            sounds = soundsTmpList.toArray(new String[0]);
            soundsName = soundsList.toArray(new String[0]);
        }
        if (!videoTmpList.isEmpty()) {
            difvideo = videoTmpList.toArray(new String[0]);
            difvideoName = videoList.toArray(new String[0]);
        }
        if (!picturesTmpList.isEmpty()) {
            photos = picturesTmpList.toArray(new String[0]);
            photosName = picturesList.toArray(new String[0]);
        }

        // Called only after all uploads and array updates, and its result becomes this method's
        // result.
        return super.fillDataFromServer();
    }//</editor-fold>

    public int getConfirmedId() {
        // Throws NumberFormatException if confirmed is null or not numeric.
        return Integer.parseInt(confirmed);
    }

    public int getStatusId() {
        // Throws NumberFormatException if assigned_status is null or not numeric.
        return Integer.parseInt(assigned_status);
    }

    public void setLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public boolean hasLocationChange() {
        return lat != 0;
    }
}
