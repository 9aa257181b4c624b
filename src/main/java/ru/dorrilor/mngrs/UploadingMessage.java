/*
 * Wraps sending one Message as a queued job with the same status codes as UploadingFile. run asks
 * the message to fill itself from the server, marks it SENDED, saves it to the database and sets
 * COMPLETE. Any exception sets ERROR instead. Every status change is logged and posted to a
 * Handler made at construction, so observers are notified on the constructing thread.
 */
package ru.dorrilor.mngrs;

import android.os.Handler;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import ru.dorrilor.extmodels.transmittable.Message;

public class UploadingMessage extends Observable implements Runnable {
    public static final int NOT_RUNNING = 0;
    public static final int PENDING = 1;
    public static final int UPLOADING = 2;
    public static final int COMPLETE = 3;
    public static final int CANCELLED = 4;
    public static final int ERROR = 5;
    private final String[] STATUSES = {"NotRunning", "Pending", "Uploading", "Complete", "Cancelled", "Error"};
    /**
     * This must be non-null, because every setStatus call logs message.getId() and getText().
     */
    Message message = null;
    public volatile String errorText = null;

    public String getErrorText() {
        return errorText;
    }

    private void error(String errorString) {
        errorText = errorString;
        setStatus(ERROR);
    }

    public String getStatusText() {
        return STATUSES[status];
    }

    public int getStatus() {
        return status;
    }

    private volatile int status;

    public void cancel() {
        setStatus(CANCELLED);
    }

    /**
     * Status codes index STATUSES, so values outside 0 to 5 would fail in getStatusText.
     */
    void setStatus(int value) {
        status = value;
        switch (value) {
            case ERROR:
                Log.e("UploadingMessage status changed", String.format("%s (%s) - messageId=%s(%s)", getStatusText(), errorText, message.getId(), message.getText()));
                break;
            case COMPLETE:
                Log.i("UploadingMessage status changed", String.format("%s - messageId=%s(%s)", getStatusText(), message.getId(), message.getText()));
                break;
            case UPLOADING:
                Log.i("UploadingMessage status changed", String.format("%s - messageId=%s(%s)", getStatusText(), message.getId(), message.getText()));
                break;
            default:
                Log.w("UploadingMessage status changed", String.format("%s - messageId=%s(%s)", getStatusText(), message.getId(), message.getText()));
                break;
        }

        statusChangedHandler.post(runUpdateInUiThread);
    }

    private final Runnable runUpdateInUiThread = new Runnable() {

        @Override
        public void run() {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers();
        }
    };

    /**
     * Field initializers run before the constructor body, so the handler exists when the
     * constructor calls setStatus. It binds to the constructing thread's Looper.
     */
    private final Handler statusChangedHandler = new Handler();
    Observer observer;

    /**
     * message is assigned before setStatus because setStatus logs it. The NOT_RUNNING call already
     * posts one notification.
     */
    public UploadingMessage(Message message, Observer observer) {
        addObserver(observer);
        this.observer = observer;
        this.message = message;
        setStatus(NOT_RUNNING);
    }

    @Override
    public void run() {
        if (status == CANCELLED)
            return;
        setStatus(UPLOADING);

        try {

            // The observer and handler are passed on, so the message can report its own progress
            // on the same thread.
            message.fillDataFromServer(observer, statusChangedHandler);
            // Upload errors recorded by the message are kept in errorText, but the status still
            // goes on to COMPLETE.
            if (message.getUploadErrorsText() != null) {
                errorText = message.getUploadErrorsText();
            }
            message.setStatus(Message.Status.SENDED);
            message.saveToDb();
            setStatus(COMPLETE);
        } catch (Exception e) {
            error(e.toString());
        }
    }


}
