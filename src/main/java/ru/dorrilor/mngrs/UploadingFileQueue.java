/*
 * Runs queued UploadingFile jobs one at a time, in FIFO order, on this single worker thread.
 * download rejects a repeated id, builds the job on the caller's thread (and so binds its Handler
 * there), marks it PENDING and wakes the worker. The worker waits on the queue's monitor, takes
 * the head and runs it outside the lock, so callers can enqueue while an upload is in progress.
 */
package ru.dorrilor.mngrs;

import android.util.Log;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.Observer;

public class UploadingFileQueue extends Thread {
    private LinkedList<UploadingFile> queue = new LinkedList<UploadingFile>();
    /**
     * Ids are only ever added here, so each postId is accepted once per queue instance.
     */
    private LinkedList<Integer> taskIds = new LinkedList<Integer>();

	/**
	 * Returns false and queues nothing when postId was already accepted.
	 */
	public boolean download (int postId, URL file_url, File file, Observer observer ){
        if (taskIds.contains(postId)) {
            return false;
        }
        taskIds.add(postId);
        UploadingFile uploadingFile = new UploadingFile(file_url, file, observer);
        addInQueue(uploadingFile);
		return true;
	}

    private void addInQueue(UploadingFile uploadingFile ){
        // PENDING is set before the job becomes visible to the worker, so observers get Pending
        // before Uploading.
        uploadingFile.setStatus(UploadingFile.PENDING);
        synchronized (queue){
            queue.addLast(uploadingFile);
            queue.notify();
        }
    }

    public void run() {
        Log.i("PoolWorker", "PoolWorker started");
        while (true) {
            Log.i("PoolWorker", "PoolWorker while");
            Runnable task;
            synchronized (queue) {
                // The loop re-checks emptiness after each wake. An interrupt while waiting ends
                // the worker thread.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException ignored) {
                        Log.w("PoolWorker", "InterruptedException " + ignored.getMessage());
                        return;
                    }
                }
                task = queue.removeFirst();
            }
            // The job runs outside the synchronized block, so download is not blocked during an
            // upload.
            try {
                task.run();
                Log.i("PoolWorker", "PoolWorker run" + task.toString());
            } catch (RuntimeException e) {
                // report exception and continue
                Log.w("PoolWorker", "RuntimeException " + e.getMessage());
            }
        }
    }
}
