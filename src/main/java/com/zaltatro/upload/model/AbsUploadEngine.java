/*
 * Holds the waiting and running queues shared by upload engines, with lookups over them by task
 * key and by upload id. The listener is fetched from UploadManager2's dispatcher on each call, so
 * it may be null and is checked before use. Subclasses supply start, remove and cancel from
 * UploadActions; removeUpload calls the subclass's cancel on a running upload before dropping it
 * from both queues. Both queues are unbounded LinkedBlockingQueue instances, whose iterators are
 * weakly consistent, so the loops here can remove an element while iterating.
 */
package com.zaltatro.upload.model;

import android.text.TextUtils;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.UploadManager2;
import com.zaltatro.upload.listener.UploadListener;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbsUploadEngine implements UploadActions {
    /**
     * Uploads not yet started; enqueue adds to the tail and pollWaiting takes from the head, so
     * order is first in, first out.
     */
    private LinkedBlockingQueue<BaseUpload> waitingQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<BaseUpload> runningQueue = new LinkedBlockingQueue<>();

    public UploadListener getUploadListener() {
        return UploadManager2.getInstance().getDispatcher();
    }

    /**
     * A running upload is first cancelled and then marked paused; after that, the first entry with
     * the same uploadId in each queue is removed, and the listener's onResume gets that entry. The
     * match is by uploadId, not by object identity, so a different instance with the same id is
     * removed too.
     */
    public void removeUpload(BaseUpload upload) {
        if (upload.getUploadStatus() == BaseUpload.STATUS_RUNNING) {
            cancel(upload);
            upload.pauseUpload();
        }

        for (BaseUpload pendingUpload : waitingQueue) {
            if (pendingUpload.uploadId == upload.uploadId) {
                if (getUploadListener() != null) {
                    getUploadListener().onResume(pendingUpload);
                }
                KGSvLog.d("UploadManager-AbsUploadEngine", "UploadManager remove for mUploadWaitingQueue uploadId=" + pendingUpload.uploadId);
                waitingQueue.remove(pendingUpload);
                break;
            }
        }
        for (BaseUpload runningUpload : runningQueue) {
            if (runningUpload.uploadId == upload.uploadId) {
                if (getUploadListener() != null) {
                    getUploadListener().onResume(runningUpload);
                }
                KGSvLog.d("UploadManager-AbsUploadEngine", "UploadManager remove for mUploadRunningQueue uploadId=" + runningUpload.uploadId);
                runningQueue.remove(runningUpload);
                break;
            }
        }
    }

    public void enqueue(BaseUpload upload) {
        waitingQueue.add(upload);
    }

    public BaseUpload pollWaiting() {
        return waitingQueue.poll();
    }

    /**
     * Returns the live queue, not a copy, so callers that add or remove change the engine's state
     * directly.
     */
    public LinkedBlockingQueue<BaseUpload> getWaitingQueue() {
        return waitingQueue;
    }

    public LinkedBlockingQueue<BaseUpload> getRunningQueue() {
        return runningQueue;
    }


    /**
     * TextUtils.equals treats two nulls as equal, so a null taskKey matches an upload whose
     * taskKey is null.
     */
    public BaseUpload getRunningByTaskKey(String taskKey) {
        for (BaseUpload upload : getRunningQueue()) {
            if (TextUtils.equals(upload.taskKey, taskKey)) {
                return upload;
            }
        }
        return null;
    }

    public BaseUpload getWaitingByTaskKey(String taskKey) {
        for (BaseUpload upload : getWaitingQueue()) {
            if (TextUtils.equals(upload.taskKey, taskKey)) {
                return upload;
            }
        }
        return null;
    }

    /**
     * The running queue is searched before the waiting queue, so if the same key is in both, the
     * running upload is returned; null means neither queue has it.
     */
    public BaseUpload getUploadByTaskKey(String taskKey) {
        BaseUpload upload = getRunningByTaskKey(taskKey);
        if (upload == null) {
            upload = getWaitingByTaskKey(taskKey);
        }
        return upload;
    }

    /**
     * True as soon as any running upload has isConcurrent set to false; an empty running queue
     * gives false.
     */
    public boolean hasNonConcurrentRunning() {
        for (BaseUpload upload : runningQueue) {
            if (!upload.isConcurrent) {
                return true;
            }
        }
        return false;
    }
}
