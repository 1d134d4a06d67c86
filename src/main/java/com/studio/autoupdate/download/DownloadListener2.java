/*
 * Forwards a download job's state changes and failures to an optional DownloadCallback. When the
 * state code is 5 or 4, or the job fails, it first removes the job's key from the owning
 * DownloadManager so that key can be submitted again.
 */
package com.studio.autoupdate.download;

import com.studio.autoupdate.core.DownloadCallback;
import com.studio.autoupdate.core.DownloadEventAdapter;
import com.studio.autoupdate.core.DownloadTask;

public class DownloadListener2 extends DownloadEventAdapter {
    private DownloadManager manager;

    public DownloadListener2(DownloadManager manager) {
        this.manager = manager;
    }

    private DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStateChanged(DownloadTask task, int code) {
        if (code == 5 || code == 4) {
            removeTask(task);
        }

        if (callback != null) {
            callback.onStateChanged(task, code);
        }
    }

    @Override
    public void onFailed(DownloadTask task, int code) {
        // Removal comes before the callback, so a callback that resubmits the same key is
        // accepted.
        removeTask(task);
        if (callback != null) {
            callback.onFailed(task, code);
        }
    }

    private void removeTask(DownloadTask task) {
        String key = task.getKey();
        manager.remove(key);
    }
}
