/*
 * Uploads one file as a single multipart/form-data POST part named "Filedata", on whichever thread
 * calls run, while tracking its status and byte progress. Each status change, and each change in
 * whole percent, is posted to a Handler, so observers are notified on that Handler's thread rather
 * than the upload thread. On HTTP 200 the JSON reply goes through RestJson, and the "name" in its
 * data is kept as the uploaded temp name. The status is volatile, so a cancel from another thread
 * stops run before it starts or between chunks.
 */
package ru.dorrilor.mngrs;

import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.dorrilor.server.RestException;
import ru.dorrilor.server.RestJson;

public class UploadingFile extends Observable implements Runnable {
    /**
     * The status codes double as indices into STATUSES, so they must stay 0 to 5 in this order.
     */
    public static final int NOT_RUNNING = 0;
    public static final int PENDING = 1;
    public static final int UPLOADING = 2;
    public static final int COMPLETE = 3;
    public static final int CANCELLED = 4;
    public static final int ERROR = 5;
    private final String[] STATUSES
            = { "NotRunning", "Pending", "Uploading", "Complete", "Cancelled", "Error" };
    /**
     * Each file read and network write moves at most this many bytes, and progress can change only
     * once per chunk.
     */
    private int maxBufferSize = 50 * 1024; //50 K
    private URL url;
    private File file;
    /**
     * This is -1 until run reads the file length, and getProgressPercent returns null while it is
     * 0 or less.
     */
    private int size;
    private int uploaded;
    private String uploadedFileTempName = null;
    private volatile int status;

    public String getErrorText() {
        return errorText;
    }

    public String errorText = "";

    private void error(String errorString) {
        errorText = errorString;
        setStatus(ERROR);
    }

    public URL getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    /**
     * Example: 25600 of 102400 bytes gives 25.0. The result is null before the length is known,
     * and for an empty file.
     */
    public Double getProgressPercent() {
        return size <= 0 ?
                null :
                uploaded * 1d / size * 100d;
    }

    public String getStatusText() {
        return STATUSES[status];
    }

    public int getStatus() {
        return status;
    }

    public File getFile() {
        return getStatus() == UploadingFile.COMPLETE ? file : null;
    }

    public String getUploadedFileTempName() {
        return uploadedFileTempName;
    }

    private final Handler statusChangedHandler;

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one, and observers are notified there.
     */
    public UploadingFile(URL url, File file, Observer observer) {
        this(url, file, observer, new Handler());
    }

    public UploadingFile(URL url, File file, Observer observer, Handler handler) {
        this.statusChangedHandler = handler;
        addObserver(observer);
        status = NOT_RUNNING;
        this.url = url;
        this.file = file;
        size = -1;
        uploaded = 0;
    }

    public void cancel() {
        setStatus(CANCELLED);
        getUploadedFileTempName();
    }

    /**
     * Observers hear of the change later on the handler thread, and runUpdateInUiThread reads
     * status then, not the value passed here.
     */
    void setStatus(int value) {
        status = value;
        switch (value) {
            case ERROR:
                Log.e("UploadingFile status changed", String.format("%s %s %s", getStatusText(), errorText, file.getPath()));

                break;
            case COMPLETE:
                Log.i("UploadingFile status changed", String.format("%s %s %s", getStatusText(), file.getPath(), uploadedFileTempName));
                break;
            case UPLOADING:
                Log.i("UploadingFile status changed", String.format("%s %s to %s", getStatusText(), file.getPath(), url));
                break;
            default:
                Log.w("UploadingFile status changed", String.format("%s %s", getStatusText(), file.getPath()));
                break;
        }

        statusChangedHandler.post(runUpdateInUiThread);
    }

    /**
     * This starts at -1, so the first chunk always posts an update.
     */
    int lastNotifyPercent = -1;

    /**
     * The percent is truncated to an int, so a post happens only when the whole percent changes.
     * Example: with 51200-byte chunks of a 1024000-byte file, each chunk adds 5 percent and posts.
     * This method needs size > 0; run sets size before the loop.
     */
    private void notifyProgressUpdate() {
        int value = (int) getProgressPercent().doubleValue();
        if (value != lastNotifyPercent) {
            Log.i("UploadingFile process", String.format("%s %s", getProgressPercent(), file.getName()));
            statusChangedHandler.post(runUpdateInUiThread);
            lastNotifyPercent = value;
        }
    }

    private final Runnable runUpdateInUiThread = new Runnable() {

        @Override
        public void run() {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            // While uploading, observers get the percent as the argument. In other states they get
            // no argument and must read the status.
            if (status == UPLOADING) {
                Double percent = getProgressPercent();
                notifyObservers(percent);//progress in percent
            } else {
                notifyObservers();
            }
        }
    };

    @Override
    public void run() {
        // A job cancelled while still queued ends here without any further notification.
        if (status == CANCELLED)
            return;
        setStatus(UPLOADING);
        String charset = "UTF-8";
        String CRLF = "\r\n";
        String boundary = String.format("*****%s*****", System.currentTimeMillis());
        StringBuilder fileHeader = new StringBuilder();
        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        byte[] file_buffer = new byte[maxBufferSize];

        try {
            long st = System.currentTimeMillis();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + boundary);

            // Everything from here to the blank line is the part header that precedes the raw file
            // bytes.
            fileHeader.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\""
                    + file.getName() + "\"").append(CRLF);

            // guessContentTypeFromName returns null for an unknown extension; such a file goes
            // as plain bytes.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            fileHeader.append("Content-Type: "
                    + (contentType != null ? contentType : "application/octet-stream")).append(CRLF);

            fileHeader.append("Content-Transfer-Encoding: binary").append(CRLF);

            fileHeader.append(CRLF);
            // The header is encoded as UTF-8, so a non-ASCII file name is counted in bytes, not
            // characters, in contentLength.
            byte[] header = fileHeader.toString().getBytes(charset);
            byte[] boundaryHeader = ("--" + boundary + CRLF).getBytes("ASCII");
            byte[] boundaryTrailer = (CRLF + "--" + boundary + "--" + CRLF).getBytes("ASCII");
            // In fixed-length streaming mode the body must be exactly this many bytes: boundary
            // line, part header, file bytes and closing boundary.
            long contentLength = boundaryHeader.length + header.length + file.length() + boundaryTrailer.length;
            // setFixedLengthStreamingMode takes an int, so larger bodies are rejected and end as
            // ERROR via the outer catch.
            if (contentLength > Integer.MAX_VALUE) {
                throw new IOException(String.format("file size(%s byte) is too large", file.length()));
            }
            Log.i("UploadingFile contentLength", new StringBuilder().append(((double) contentLength) * 1d / 1024d).append(" K").toString());
            connection.setFixedLengthStreamingMode((int) contentLength);
            fileInputStream = new FileInputStream(file);
            outputStream = new DataOutputStream(connection.getOutputStream());


            outputStream.write(boundaryHeader);
            outputStream.write(header);
            // size is set before the first chunk so that notifyProgressUpdate gets a number, not
            // null.
            size = (int) file.length();
            int read = -1;
            while ((read = fileInputStream.read(file_buffer)) != -1) {
                // Cancel is seen once per chunk. run returns without the trailer, the status stays
                // CANCELLED, and finally closes the output stream.
                if (status == CANCELLED) {
                    fileInputStream.close();
                    return;
                }
                outputStream.write(file_buffer, 0, read);

                // uploaded is not reset anywhere in run, so the percent assumes one run per
                // instance.
                uploaded += read;
                notifyProgressUpdate();
            }

            outputStream.write(boundaryTrailer);


            outputStream.flush();
            outputStream.close();
            /*Finished upload process.*/
            fileInputStream.close();
            /*Retrieving Response From The Server*/
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream in = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                StringBuffer data = new StringBuffer();
                // The reply is read one char at a time until end of stream.
                do {
                    int c = isr.read();
                    if (c == -1)
                        break;
                    else
                        data.append((char) c);
                } while (true);
                in.close();
                String resultString = new String(data.toString());
                JSONObject j = new JSONObject(new JSONTokener(resultString));

                RestJson restJson;
                // RestJson can reject the reply with a JSONException or a RestException. Both end
                // as ERROR carrying the exception text.
                try {
                    restJson = new RestJson(j);
                } catch (JSONException e) {
                    Log.w("UploadingFile catch JSONException-restJson = new RestJson(j);", e.toString());
                    error(e.toString());
                    return;
                } catch (RestException e) {
                    Log.w("UploadingFile catch RestException-restJson = new RestJson(j);", e.toString());
                    error(e.toString());
                    return;
                }
                // If the data has no "name", getString throws JSONException, which the outer catch
                // turns into ERROR.
                uploadedFileTempName = restJson.getData(null).getString("name");

                long end = System.currentTimeMillis();
                Log.i("UploadingFile complete", String.format("uploading time %s (%s sec) json = %s", end, (end - st) / 1000f, j.toString()));
                setStatus(COMPLETE);

                return;
            }
            error(String.format("ResponseCode %s(%s) url %s", connection.getResponseCode(), connection.getResponseMessage(), url));
        } catch (Exception e) {
            Log.w("UploadingFile catch Exception main try", e.toString());
            error(e.toString());
        } finally {
            // On success the streams were already closed. This covers the cancel return and
            // exceptions, and a failed close is only logged.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    Log.i("UploadingFile finally", "outputStream stream closed successfully");
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                    Log.i("UploadingFile finally", "fileInputStream stream closed successfully");
                }
            } catch (Exception e) {
                Log.e("UploadingFile finally close streams exception", e.toString());
            }
        }
    }
}
