/*
 * Runs queued UploadingMessage jobs one at a time, in FIFO order, on this single worker thread.
 * download optionally rejects a repeated id, builds the job on the caller's thread, marks it
 * PENDING and wakes the worker. The worker waits on the queue's monitor and runs each job outside
 * the lock.
 */
package ru.dorrilor.mngrs;

import android.util.Log;

import java.util.LinkedList;
import java.util.Observer;

import ru.dorrilor.extmodels.transmittable.Message;

public class UploadingMessageQueue extends Thread {
    private LinkedList<UploadingMessage> queue = new LinkedList<UploadingMessage>();
    private LinkedList<Integer> taskIds = new LinkedList<Integer>();

	public boolean download (int postId, Message message, Observer observer ){
        // A postId of -1 skips both the duplicate check and the record, so such messages can be
        // queued any number of times. Other ids are accepted once per queue instance.
        if (postId!=-1) {
            if (taskIds.contains(postId)) {
                Log.w("MessageSenderQueue stay in queue", "task "+postId+" exist in Queue");
                return false;
            }
            taskIds.add(postId);
        }
        UploadingMessage uploadingMessage = new UploadingMessage(message, observer);
        // The constructor already added this observer, and Observable.addObserver ignores one
        // already present, so this adds nothing.
        uploadingMessage.addObserver(observer);
        Log.i("MessageSenderQueue stay in queue", "task "+postId+" staid in Queue");
        addInQueue(uploadingMessage);
		return true;
	}

    private void addInQueue(UploadingMessage uploadingMessage ){
        // PENDING is set before the job becomes visible to the worker, so observers get Pending
        // before Uploading.
        uploadingMessage.setStatus(UploadingMessage.PENDING);
        synchronized (queue){
            queue.addLast(uploadingMessage);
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
            // The job runs outside the lock, so download can enqueue meanwhile, and a
            // RuntimeException is logged without stopping the worker.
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
