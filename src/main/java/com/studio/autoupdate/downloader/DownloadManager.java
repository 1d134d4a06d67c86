/*
 * Runs downloads keyed by a string through the com.zaltatro.download downloader, with one
 * downloader per key. start registers a configured downloader in the running map. Its progress
 * listener maps the library's states, writes the file to the store and forwards each event to the
 * task's listener and to the shared observer. Finishing or failing frees the key, and stop and
 * release take keys out of the map and store the file as stopped.
 */
package com.studio.autoupdate.downloader;

import com.studio.autoupdate.download.DownloadListener;
import com.zaltatro.download.DefaultProgressListener;
import com.zaltatro.download.DownloadConfig;
import com.zaltatro.download.DownloadErrorCode;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.FileStore;
import com.zaltatro.download.NetworkType;

import java.util.HashMap;

/**
 * 按 key 管理的下载队列，用 com.zaltatro.download 的下载器下载（支持断点续传）。
 * 每次进度写入记录存储，并回调任务的监听和观察者：状态 2 下载中、4 已停止、5 完成，
 * 失败时回调 onFailed（错误码同 DownloadErrorCode）。
 */
public class DownloadManager {
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_FINISHED = 5;

    private final FileStore store;
    /**
     * Maps each key to its active downloader and is guarded by synchronizing on the map itself; a
     * key's presence is what blocks a second start.
     */
    private final HashMap<String, DownloadErrorCode> running = new HashMap<String, DownloadErrorCode>();
    private DownloadListener observer;

    public DownloadManager(FileStore store, boolean debug) {
        if (store == null) {
            throw new IllegalArgumentException("store can not be null.");
        }
        this.store = store;
        com.zaltatro.download.DebugLog.setDebug(debug);
    }

    public void setObserver(DownloadListener observer) {
        this.observer = observer;
    }

    /** 开始下载；同一个 key 正在下载时忽略 */
    public void start(DownloadTask task, final DownloadListener listener) {
        final String key = task.getKey();
        synchronized (running) {
            // The early return skips building a downloader for a key that is already running.
            if (running.containsKey(key)) {
                return;
            }
        }
        DownloadErrorCode downloader = new DownloadErrorCode(task.getUrl(), task.getFilePath(),
                task.getFileName(), task.getFileSize(), key);
        // Fixed settings: one task, 32 KB blocks, range requests on, a refresh interval of 1000,
        // and isNetworkAvalid always true.
        downloader.setConfig(new DownloadConfig() {
            @Override
            public NetworkType getNetType() {
                return NetworkType.UNKNOWN;
            }

            @Override
            public int getBlockSize() {
                return 32 * 1024;
            }

            @Override
            public int getTaskNum() {
                return 1;
            }

            @Override
            public boolean isCmwap() {
                return false;
            }

            @Override
            public long getRefreshInterval() {
                return 1000;
            }

            @Override
            public boolean isRange() {
                return true;
            }

            @Override
            public boolean isBlock() {
                return false;
            }

            @Override
            public int getBufferBlockNum() {
                return 3;
            }

            @Override
            public boolean isNetworkAvalid() {
                return true;
            }
        });
        downloader.setOperator(store);
        downloader.setProgressListener(new DefaultProgressListener() {
            @Override
            public void onProgressChanged(DownloadFile downloadFile, int state) {
                // Every state other than FINISH is reported as downloading (2).
                int mapped = state == DownloadErrorCode.FINISH ? STATE_FINISHED : STATE_DOWNLOADING;
                downloadFile.setState(mapped);
                if (mapped == STATE_FINISHED) {
                    // The key is freed before the listeners run, so a listener that calls start
                    // again for the same key on completion is not ignored.
                    remove(key);
                }
                // Each progress event, finished or not, is written to the store.
                store.updateFile(downloadFile);
                if (listener != null) {
                    listener.onStateChanged(downloadFile, mapped);
                }
                // The observer is read once into a local, so release clearing the field between
                // the check and the call cannot cause a null dereference.
                DownloadListener current = observer;
                // A listener that is also the observer is told only once.
                if (current != null && current != listener) {
                    current.onStateChanged(downloadFile, mapped);
                }
            }

            @Override
            public void onError(DownloadFile downloadFile, int errorCode) {
                // Freeing the key on error lets the same key be started again.
                remove(key);
                if (listener != null) {
                    listener.onFailed(downloadFile, errorCode);
                }
                DownloadListener current = observer;
                if (current != null && current != listener) {
                    current.onFailed(downloadFile, errorCode);
                }
            }
        });
        synchronized (running) {
            // Checked again under the lock, because another thread may have registered the key
            // while this one built its downloader; the later thread returns without starting.
            if (running.containsKey(key)) {
                return;
            }
            running.put(key, downloader);
        }
        // Runs outside the lock, so starting one download does not hold up calls for other keys.
        downloader.prepare();
        downloader.startTask();
    }

    /** 停止 key 对应的下载，已下载部分保留 */
    public void stop(String key) {
        DownloadErrorCode downloader;
        synchronized (running) {
            // Removing the key first means a callback arriving after this finds nothing left to
            // remove; an unknown key does nothing.
            downloader = running.remove(key);
        }
        if (downloader != null) {
            downloader.stop();
            DownloadFile file = downloader.getDownloadFile();
            file.setState(STATE_STOPPED);
            // The stopped state (4) is written to the store, so the stored file no longer shows
            // downloading.
            store.updateFile(file);
        }
    }

    /** 停止全部下载 */
    public void release() {
        String[] keys;
        synchronized (running) {
            // Keys are copied first because stop removes entries, which would break iteration over
            // the live key set.
            keys = running.keySet().toArray(new String[running.size()]);
        }
        for (String key : keys) {
            stop(key);
        }
        // Events arriving after release no longer reach an observer.
        observer = null;
    }

    private void remove(String key) {
        synchronized (running) {
            running.remove(key);
        }
    }
}
