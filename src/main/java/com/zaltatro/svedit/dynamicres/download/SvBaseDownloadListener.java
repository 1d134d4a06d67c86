/*
 * Base FileDownloader listener that subclasses extend, overriding only the hooks they need.
 * Pending, progress, completed, paused and warn are empty, so a subclass that needs completion
 * must override completed. Start and connect are logged after calling the library's own handling.
 * Errors are printed to the stack trace and not reported further.
 */
package com.zaltatro.svedit.dynamicres.download;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class SvBaseDownloadListener extends FileDownloadListener {
    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        // Logs the task URL once the library reports the download started.
        Log.d("SvBaseDownLoadListener", "started in process: " + ",task: " + task.getUrl());
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        // Logs the ETag the server returned on connection, along with the library's own handling.
        Log.d("SvBaseDownLoadListener", "connected in process: " + ",etag: " + etag);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        super.blockComplete(task);
    }

    @Override
    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {

    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // Printing the stack trace is the only error handling here, so callers learn of failures
        // only through an override.
        e.printStackTrace();
    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }
}
