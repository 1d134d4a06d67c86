/*
 * Runs downloads through the FileDownloader library and reports their state to registered
 * listeners. download makes a DownloadItem, stores it by key in items and its task by URL in
 * tasks, attaches the item as the task's tag and sends status 2 before starting. The shared
 * taskListener reads the item back from the tag on each callback, updates sizes and status, and
 * notifies every listener through notifyStatus. Completion, error and cancel drop the task from
 * tasks, while items keeps its entries after a download ends.
 */
package com.zaltatro.svedit.backgroundmusic.download.filemanager;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zaltatro.svedit.backgroundmusic.download.entity.DownloadItem;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files by key through FileDownloader and tells its listeners each status change of a
 * DownloadItem (1 completed, 2 waiting, 3 error, 4 cancelled, 5 downloading).
 */
public class DownloadFileManager {

    public interface DownloadListener2 {
        void onEvent(String key);

        void onStatusChanged(DownloadItem item);
    }

    /**
     * Volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile DownloadFileManager instance;

    /**
     * Items are keyed by the caller's key but tasks by URL, so two keys downloading the same URL
     * share one slot in tasks, the later task replacing the earlier.
     */
    private final Map<String, DownloadItem> items = new ConcurrentHashMap<>();
    private final Map<String, BaseDownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets notifyStatus iterate while a listener adds or removes itself from inside
     * a callback.
     */
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();

    private DownloadFileManager(Context context) {
        FileDownloader.setup(context.getApplicationContext());
    }

    public static DownloadFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadFileManager.class) {
                if (instance == null) {
                    // Only the first call's context is used; later calls ignore their argument.
                    instance = new DownloadFileManager(context);
                }
            }
        }
        return instance;
    }

    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    public DownloadItem getItem(String key) {
        // ConcurrentHashMap rejects null keys with an exception, so a null key is answered with
        // null before the lookup.
        return key == null ? null : items.get(key);
    }

    /**
     * Downloads url into dirPath under the file name key, retrying up to retryTimes times.
     */
    public void download(String url, String key, String dirPath, int retryTimes) {
        File file = new File(dirPath, key);
        BaseDownloadTask running = tasks.get(url);
        // A new download is skipped only when the same URL is already running to the same path;
        // the same URL under another key gives a different path, so a second task starts and
        // replaces the first in tasks.
        if (running != null && running.isRunning()
                && file.getAbsolutePath().equals(running.getPath())) {
            return;
        }
        DownloadItem item = new DownloadItem(key, url, file.getAbsolutePath());
        // A later download under the same key replaces the earlier item here.
        items.put(key, item);
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath())
                .setAutoRetryTimes(retryTimes)
                .setTag(item)
                .setListener(taskListener);
        tasks.put(url, task);
        // Waiting is reported before start, so listeners see status 2 before any callback from the
        // task.
        notifyStatus(item, 2);
        task.start();
    }

    public void cancel(String url) {
        BaseDownloadTask task = url == null ? null : tasks.remove(url);
        if (task != null) {
            // The paused callback does nothing, so the status 4 sent below is the only report of a
            // cancel.
            task.pause();
            DownloadItem item = (DownloadItem) task.getTag();
            notifyStatus(item, 4);
        }
    }

    private void notifyStatus(DownloadItem item, int status) {
        item.setStatus(status);
        for (DownloadListener2 listener : listeners) {
            listener.onStatusChanged(item);
        }
    }

    private final FileDownloadListener taskListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            DownloadItem item = (DownloadItem) task.getTag();
            item.setSizes(soFarBytes, totalBytes);
            notifyStatus(item, 2);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            DownloadItem item = (DownloadItem) task.getTag();
            item.setSizes(soFarBytes, totalBytes);
            notifyStatus(item, 5);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            tasks.remove(task.getUrl());
            DownloadItem item = (DownloadItem) task.getTag();
            // Both sizes are set to the total, so a listener computing progress reads 100% even
            // when the last progress callback came before the end.
            item.setSizes(task.getLargeFileTotalBytes(), task.getLargeFileTotalBytes());
            notifyStatus(item, 1);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            tasks.remove(task.getUrl());
            DownloadItem item = (DownloadItem) task.getTag();
            notifyStatus(item, 3);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };
}
