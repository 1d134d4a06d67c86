/*
 * Downloads one url to a file on the calling thread, resuming an earlier partial file when the
 * stored progress matches its length. init builds the DownloadTask from name, dir, size and key.
 * start then streams the body, saves progress through the DownloadOperator and reports states and
 * failures to the DownloadCallback. cancel may be called from another thread and is seen between
 * reads.
 */
package com.studio.autoupdate.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行一个下载任务（HTTP，支持断点续传），进度和结果通过 DownloadCallback 回调
 */
public class DownloadJob {
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_FINISHED = 5;

    /**
     * Codes passed to onFailed: 1 for I/O errors, 2 for a status other than 200 or 206, and 3 when
     * the folder cannot be created.
     */
    public static final int FAIL_NETWORK = 1;
    public static final int FAIL_SERVER = 2;
    public static final int FAIL_FILE = 3;

    private final String name;
    private final String url;
    private final String dir;
    private final long size;
    private final String key;
    private DownloadOperator operator;
    private DownloadSettings settings = new DownloadSettings();
    private DownloadCallback listener;
    private DownloadTask task;
    /**
     * Volatile because cancel is called from a thread other than the one running start.
     */
    private volatile boolean cancelled;

    /**
     * @param dir 保存路径：以 name 结尾时就是文件本身，否则是所在目录
     */
    public DownloadJob(String name, String url, String dir, long size, String key) {
        this.name = name;
        this.url = url;
        this.dir = dir;
        this.size = size;
        this.key = key;
    }

    public void setOperator(DownloadOperator operator) {
        this.operator = operator;
    }

    public void setSettings(DownloadSettings settings) {
        this.settings = settings;
    }

    public void setEventListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public void init() {
        String path = dir;
        // Example: dir "/sdcard/up" and name "a.apk" give "/sdcard/up/a.apk", while a dir already
        // ending in "a.apk" is used as the file path itself. A null name or dir keeps dir
        // unchanged.
        if (name != null && dir != null && !dir.endsWith(name)) {
            path = new File(dir, name).getAbsolutePath();
        }
        task = new DownloadTask(key, url, path, size);
    }

    public DownloadTask getTask() {
        return task;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * 在调用线程上下载，直到完成、失败或被取消
     */
    public void start() {
        // This lets start run without an explicit call to init.
        if (task == null) {
            init();
        }
        File file = new File(task.getFilePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            fail(FAIL_FILE);
            return;
        }
        long start = 0;
        // Resumes only when the file exists and the recorded count equals its size; a missing
        // record (-1) or any mismatch restarts from 0.
        if (file.isFile() && operator != null && operator.queryDownloaded(key) == file.length()) {
            start = file.length();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(settings.getConnectTimeout());
            conn.setReadTimeout(settings.getReadTimeout());
            if (start > 0) {
                // Example: 4096 bytes already on disk sends "bytes=4096-".
                conn.setRequestProperty("RANGE", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(FAIL_SERVER);
                return;
            }
            // A 200 means the server sent the whole file and ignored the range, so writing
            // restarts at offset 0.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            long length = conn.getContentLength();
            if (length > 0) {
                // The content length covers only the remaining part: a 206 with 6000 bytes after
                // 4096 on disk gives a total of 10096. An unknown length (-1) keeps the total set
                // in the constructor.
                task.setTotal(start + length);
            }
            out = new RandomAccessFile(file, "rw");
            if (start == 0) {
                // A fresh download truncates the file, so a shorter new body leaves no tail from
                // older bytes.
                out.setLength(0);
            }
            out.seek(start);
            in = conn.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long have = start;
            long last = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked after a read but before that chunk is written, so the saved count
                // matches the bytes in the file and the next resume lines up.
                if (cancelled) {
                    save(have);
                    notifyState(STATE_STOPPED);
                    return;
                }
                out.write(buffer, 0, n);
                have += n;
                task.setDownloaded(have);
                long now = System.currentTimeMillis();
                // Progress is saved and reported at most once per 500 ms; last starts at 0, so the
                // first chunk always reports.
                if (now - last >= 500) {
                    last = now;
                    save(have);
                    notifyState(STATE_DOWNLOADING);
                }
            }
            // When no length was ever known, the number of bytes received becomes the total.
            if (task.getTotal() <= 0) {
                task.setTotal(have);
            }
            if (operator != null) {
                // The record is dropped on success, so a later start finds none and downloads
                // afresh.
                operator.delete(key);
            }
            notifyState(STATE_FINISHED);
        } catch (IOException e) {
            // Saves what was written, so a later start can resume from this point.
            save(task.getDownloaded());
            fail(FAIL_NETWORK);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void save(long downloaded) {
        if (operator != null) {
            operator.update(key, url, task.getFilePath(), downloaded, task.getTotal());
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(task, state);
        }
    }

    private void fail(int code) {
        if (listener != null) {
            listener.onFailed(task, code);
        }
    }
}
