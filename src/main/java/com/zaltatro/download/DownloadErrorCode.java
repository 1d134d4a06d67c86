/*
 * Downloads one URL into one local file on a single background thread, resuming from the existing
 * file length when range is allowed. The usual order is: set the config, store and listener;
 * prepare or getDownloadFile to build the DownloadFile record; startTask to spawn the worker; and
 * optionally stop. The worker mutates the shared record, reports progress to the listener at most
 * once per refresh interval, and writes the final or interrupted state to the FileStore. The
 * worker reads the volatile stopped and fetcher fields that stop() writes, and worker is guarded
 * by this so only one download runs per instance at a time.
 */
package com.zaltatro.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

/**
 * 单个文件的下载任务（单线程，支持断点续传），同时定义下载状态码。
 * 子类可以在构造后改写状态码（见 MyFileDownloader）。
 */
public class DownloadErrorCode {

    /**
     * The codes are mutable statics shared by every instance, so a change made anywhere applies to
     * all downloads. States already stored in records keep their old numbers.
     */
    public static int DOWNLOADING = 1;
    public static int PREPAREING = 2;
    public static int READY = 3;
    public static int PENDING = 4;
    public static int INTERUPT = 5;
    public static int CREATE_FILE_ERROR = 6;
    public static int GET_FILE_SIZE_ERROR = 7;
    public static int TIMEOUT_ERROR = 8;
    public static int NETWORK_ERROR = 9;
    public static int FILE_NOT_FOUND = 10;
    public static int SERVICE_ERROR = 11;
    public static int FINISH = 12;

    private final String url;
    private final String filePath;
    private final String fileName;
    private final String key;
    private final long fileSize;
    private String ext4;
    private DownloadConfig config;
    private FileStore operator;
    private BackUpProgressListener progressListener;
    private DownloadFile downloadFile;
    /**
     * Checked by the worker after connecting and before writing each block, so stop() takes effect
     * within one read.
     */
    private volatile boolean stopped;
    /**
     * Volatile so that stop(), called on another thread, sees the fetcher the worker is currently
     * using and can close it.
     */
    private volatile Fetcher fetcher;
    /**
     * Non-null only while a download is running. It is cleared under the same lock on every exit
     * path, which lets startTask start again afterwards.
     */
    private Thread worker;

    public DownloadErrorCode(String url, String filePath) {
        this(url, filePath, null, 0L, null);
    }

    public DownloadErrorCode(String url, String filePath, String key) {
        this(url, filePath, null, 0L, key);
    }

    public DownloadErrorCode(String url, String filePath, long fileSize) {
        this(url, filePath, null, fileSize, null);
    }

    /**
     * A fileSize of 0 means unknown. The download then takes the size from the response's content
     * length, or from the bytes actually written.
     */
    public DownloadErrorCode(String url, String filePath, String fileName, long fileSize, String key) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.key = key;
    }

    public void setConfig(DownloadConfig config) {
        this.config = config;
    }

    public void setOperator(FileStore operator) {
        this.operator = operator;
    }

    public void setProgressListener(BackUpProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
        // If the record already exists, it is updated at once. Otherwise the value waits for
        // prepare to copy it in.
        if (downloadFile != null) {
            downloadFile.setExt4(ext4);
        }
    }

    /**
     * 建立下载记录并存入 operator；已存在的本地文件长度作为已下载大小（断点续传）
     */
    public void prepare() {
        DownloadFile file = new DownloadFile();
        file.setUrl(url);
        file.setFilePath(filePath);
        file.setFileName(fileName);
        file.setFileSize(fileSize);
        file.setKey(key);
        if (ext4 != null) {
            file.setExt4(ext4);
        }
        file.setState(PREPAREING);
        long have = 0;
        if (filePath != null) {
            File f = new File(filePath);
            // Resuming counts the bytes already on disk. For example, with a 4096-byte file and
            // range allowed (or no config), the record starts with 4096 downloaded. With range off
            // it starts at 0.
            if (f.isFile() && (config == null || config.isRange())) {
                have = f.length();
            }
        }
        file.setDownloadedSize(have);
        file.setHaveRead(have);
        downloadFile = file;
        // the record the progress updates then write to (an upsert by key in the app's store)
        if (operator != null) {
            operator.insertFile(file);
        }
    }

    /**
     * The record is built lazily on first access. Calling prepare again later replaces it with a
     * fresh one.
     */
    public DownloadFile getDownloadFile() {
        if (downloadFile == null) {
            prepare();
        }
        return downloadFile;
    }

    /**
     * 在后台线程开始下载
     */
    public synchronized void startTask() {
        // A second call while a download is running is ignored rather than starting another thread
        // on the same file.
        if (worker != null) {
            return;
        }
        // Going through getDownloadFile guarantees the record exists before download()
        // dereferences downloadFile on the worker thread.
        getDownloadFile().setState(READY);
        // Clearing the flag lets a task that was stopped earlier be started again.
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "download-" + (key != null ? key : fileName));
        worker.start();
    }

    /**
     * 停止下载，已下载的部分保留在文件中
     */
    public void stop() {
        stopped = true;
        // The field is copied to a local first, because the worker may set it to null between the
        // check and the close. Closing the fetcher unblocks a pending fetch or read, so the worker
        // reaches its stopped check.
        Fetcher f = fetcher;
        if (f != null) {
            try {
                f.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void download() {
        DownloadFile file = downloadFile;
        // Path and URL already on the record take precedence over the ones given to the
        // constructor.
        String target = file.getFilePath() != null ? file.getFilePath() : filePath;
        String resUrl = file.getUrl() != null ? file.getUrl() : url;
        if (TextUtils.isEmpty(resUrl)) {
            onError(FILE_NOT_FOUND);
            // These early returns sit outside the try, so its finally never runs for them. Each
            // one clears worker itself.
            synchronized (this) {
                worker = null;
            }
            return;
        }
        if (config != null && !config.isNetworkAvalid()) {
            onError(NETWORK_ERROR);
            synchronized (this) {
                worker = null;
            }
            return;
        }
        HttpConfig httpConfig = HttpConfig.getInstance();
        if (config != null) {
            Hashtable<String, String> headers = config.getRequestHeaders();
            if (headers != null) {
                // Headers, network type and monitor are pushed into HttpConfig only when a config
                // is set.
                httpConfig.setHeaders(headers);
            }
            httpConfig.setNetworkType(config.getNetType());
            httpConfig.setNetworkMonitor(config);
        }
        File out = new File(target);
        long start = 0;
        // The resume offset is recomputed from the file on disk at this point, not taken from the
        // record's downloadedSize.
        if (out.isFile() && (config == null || config.isRange())) {
            start = out.length();
        }
        if (out.getParentFile() != null && !out.getParentFile().exists() && !out.getParentFile().mkdirs()) {
            onError(CREATE_FILE_ERROR);
            synchronized (this) {
                worker = null;
            }
            return;
        }
        RandomAccessFile raf = null;
        InputStream in = null;
        Fetcher f = HttpFetcherFactory.createFetcher(config != null && config.isCmwap());
        fetcher = f;
        try {
            // When resuming, the fetch asks for data from the offset. This object is passed along
            // to the fetcher as well.
            HttpResponse response = start > 0 ? f.fetchFrom(resUrl, start, this) : f.fetch(resUrl, this);
            // A stop() that closed the fetcher during the connect is reported as an interruption,
            // not as an error.
            if (stopped) {
                onStopped();
                return;
            }
            if (response == null) {
                onError(SERVICE_ERROR);
                return;
            }
            int code = response.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                onError(FILE_NOT_FOUND);
                return;
            }
            // Only 200 and 206 are accepted. Any other code, including a redirect, becomes
            // SERVICE_ERROR.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                onError(SERVICE_ERROR);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole body: write from the beginning.
                start = 0;
            }
            long length = response.getContentLength();
            // Example: resuming at 4096 with a 206 and a content length of 10000 gives a total of
            // 14096. When the length is unknown (negative), the record's existing size is kept.
            long total = length >= 0 ? start + length : file.getFileSize();
            if (total > 0) {
                file.setFileSize(total);
            }
            try {
                raf = new RandomAccessFile(out, "rw");
                if (start == 0) {
                    // A full download truncates the file first, so an older and longer file leaves
                    // no stale tail.
                    raf.setLength(0);
                }
                raf.seek(start);
            } catch (IOException e) {
                onError(CREATE_FILE_ERROR);
                return;
            }
            in = response.getInputStream();
            // Reads 32 KB per block when there is no config or its block size is not positive.
            int blockSize = config != null && config.getBlockSize() > 0 ? config.getBlockSize() : 32 * 1024;
            // Without a config, progress is reported at most once per second. A config interval of
            // 0 reports after every block.
            long interval = config != null ? config.getRefreshInterval() : 1000;
            byte[] buffer = new byte[blockSize];
            long have = start;
            // Starting from 0 makes the first block always trigger a progress callback.
            long lastNotify = 0;
            file.setState(DOWNLOADING);
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (stopped) {
                    onStopped();
                    return;
                }
                raf.write(buffer, 0, n);
                have += n;
                file.setDownloadedSize(have);
                file.setHaveRead(have);
                long now = System.currentTimeMillis();
                if (now - lastNotify >= interval) {
                    lastNotify = now;
                    if (progressListener != null) {
                        progressListener.onProgressChanged(file, DOWNLOADING);
                    }
                }
            }
            if (stopped) {
                onStopped();
                return;
            }
            // When the size was never learned, the bytes written become the size, so getProgress
            // reads 100.
            if (file.getFileSize() <= 0) {
                file.setFileSize(have);
            }
            file.setState(FINISH);
            // Only FINISH and an interruption are written back to the store. Error states are
            // reported to the listener alone.
            if (operator != null) {
                operator.updateFile(file);
            }
            if (progressListener != null) {
                progressListener.onProgressChanged(file, FINISH);
            }
        } catch (SocketTimeoutException e) {
            onFailure(TIMEOUT_ERROR);
        } catch (FileNotFoundException e) {
            onFailure(FILE_NOT_FOUND);
        } catch (IOException e) {
            // An IOException counts as NETWORK_ERROR when the config reports the network gone, and
            // as SERVICE_ERROR otherwise.
            onFailure(config != null && !config.isNetworkAvalid() ? NETWORK_ERROR : SERVICE_ERROR);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            try {
                f.close();
            } catch (Exception ignored) {
            }
            // Clearing fetcher and then worker under the lock makes a finished task restartable
            // through startTask.
            fetcher = null;
            synchronized (this) {
                worker = null;
            }
        }
    }

    private void onFailure(int errorCode) {
        // Closing the fetcher in stop() usually makes the blocked read throw. Checking the flag
        // first turns that exception into INTERUPT instead of an error.
        if (stopped) {
            onStopped();
        } else {
            onError(errorCode);
        }
    }

    /**
     * Sets the state and persists it. No listener callback is made.
     */
    private void onStopped() {
        downloadFile.setState(INTERUPT);
        if (operator != null) {
            operator.updateFile(downloadFile);
        }
    }

    private void onError(int errorCode) {
        DebugLog.log("download", "error " + errorCode + " url:" + url);
        // The record's state becomes the error code itself, so getState can be compared against
        // the code constants.
        downloadFile.setState(errorCode);
        if (progressListener != null) {
            progressListener.onError(downloadFile, errorCode);
        }
    }
}
