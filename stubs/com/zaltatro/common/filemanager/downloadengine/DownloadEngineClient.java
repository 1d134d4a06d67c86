// Stands in for the native download engine's client (over libjengine.so): a download is fetched over HTTP on its own thread into the path it names (its first address, then the backup), reporting its progress and its end to the download callback on the main thread; a stream is the file being downloaded, which the Java player (DefaultPlayer) opens by its path when the download has ended. Local files are played by their own path.
package com.zaltatro.common.filemanager.downloadengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.downloadengine.http.HttpProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadEngineClient {

    /** An address that answers no file (an HTTP error). */
    private static final int ERROR_NOT_FOUND = 104;
    /** The connection failed or broke off: the player retries once. */
    private static final int ERROR_NETWORK = 102;

    private static final AtomicLong lastStream = new AtomicLong();
    /** Each open stream's file. */
    private static final Map<Long, String> streams = new ConcurrentHashMap<>();

    private final Engine.DownloadCallback downloadCallback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String userAgent;
    /** The file of each key downloaded here. */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    /** Each running download by its key: stopping one removes it, and its thread then ends. */
    private final Map<String, Object> running = new ConcurrentHashMap<>();
    private volatile Proxy proxy;

    public DownloadEngineClient(Context context, Engine.DownloadCallback downloadCallback,
                                Engine.EngineCallback engineCallback,
                                HttpProxy.ProxyHeaderProvider headerProvider, DownloadConfig config) {
        this.downloadCallback = downloadCallback;
        this.userAgent = config.userAgent;
    }

    public void setProxy(String host, int port) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    /** The path a player opens for a cached file: the file itself. */
    public String buildPlayPath(String path) {
        return path;
    }

    /** The file a stream reads: null for a stream that is closed or was never opened. */
    public static String streamPath(long stream) {
        return streams.get(stream);
    }

    /** Fetches the file into info's path on its own thread; false when it names no file or address. */
    public boolean startDownload(DownloadFileInfo info, DownloadOption option) {
        final String key = info.getKey();
        if (key == null || info.getFilePath() == null || info.getUrls() == null) {
            return false;
        }
        files.put(key, info.getFilePath());
        File file = new File(info.getFilePath());
        file.getParentFile().mkdirs();
        try {
            // the download's info file beside it marks the file unfinished until the player deletes it
            new File(file.getParentFile(), "info_" + key + ".info").createNewFile();
        } catch (IOException e) {
            return false;
        }
        Object run = new Object();
        if (running.putIfAbsent(key, run) != null) {
            return true;
        }
        new Thread(() -> download(key, run, file, info.getUrls()), "download-" + key).start();
        return true;
    }

    private void download(String key, Object run, File file, String[] urls) {
        int error = ERROR_NOT_FOUND;
        for (String url : urls) {
            if (url == null || url.isEmpty() || running.get(key) != run) {
                continue;
            }
            try {
                error = fetch(key, run, file, url);
            } catch (IOException e) {
                error = ERROR_NETWORK;
            }
            if (error == 0) {
                break;
            }
        }
        // a stopped download reports nothing more
        if (running.remove(key, run)) {
            DownloadStateInfo state = new DownloadStateInfo(error == 0 ? DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                    : DownloadState.FILE_DOWNLOAD_STATE_FAILED, error, file.length(), file.length());
            main.post(() -> downloadCallback.onDownloadStateChanged(key, state));
        }
    }

    /** 0 when the whole file is written, else the error code. */
    private int fetch(String key, Object run, File file, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) (proxy == null
                ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
        try {
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ERROR_NOT_FOUND;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (running.get(key) != run) {
                        return ERROR_NETWORK;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    DownloadStatusInfo status = new DownloadStatusInfo(done, Math.max(total, done));
                    main.post(() -> downloadCallback.onDownloadStatus(key, status));
                }
            }
            return total < 0 || done == total ? 0 : ERROR_NETWORK;
        } finally {
            connection.disconnect();
        }
    }

    /** A stream of the key's file (above 0), or 0 when no download of it was started here. */
    public long openStream(String key) {
        String path = files.get(key);
        if (path == null) {
            return 0;
        }
        long stream = lastStream.incrementAndGet();
        streams.put(stream, path);
        return stream;
    }

    public void closeStream(long stream) {
        streams.remove(stream);
    }

    public void stopDownload(String key, int reason) {
        running.remove(key);
    }

    public void removeCache(String key) {
        running.remove(key);
        String path = files.remove(key);
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Deletes the folder's files, oldest first, until they hold no more than keepBytes. */
    public void trimCache(String dir, long keepBytes) {
        File[] cached = new File(dir).listFiles(File::isFile);
        if (cached == null) {
            return;
        }
        Arrays.sort(cached, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : cached) {
            size += file.length();
        }
        for (int i = 0; i < cached.length && size > keepBytes; i++) {
            size -= cached[i].length();
            cached[i].delete();
        }
    }
}
