/*
 * A worker thread streams the HTTP response body into savePath plus ".tmp", then replaces any
 * existing file at savePath with it. The worker posts each progress, completion or failure
 * callback through a main-looper Handler, so the listener runs on the UI thread. download()
 * returns one boolean that start() turns into onComplete or onFailure2, and its finally block
 * removes a leftover temporary file.
 */
package com.dalvotix.client.vlog.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file to savePath on a worker thread and reports progress (0-100), the saved
 * path or a failure on the main thread. The file is written to a ".tmp" file first and renamed
 * when complete.
 */
public class FileDownloader {

    public interface DownloadListener2 {
        void onProgress(int percentage);

        void onComplete(String filePath);

        void onFailure2();
    }

    /**
     * One static client shared by every download, so each FileDownloader reuses its connection
     * pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String savePath;
    private final String url;
    private final DownloadListener2 listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileDownloader(String savePath, String url, DownloadListener2 listener) {
        this.savePath = savePath;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Each call starts a new thread. Only one of onComplete or onFailure2 is posted per call.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(savePath);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure2();
                        }
                    });
                }
            }
        }, "vlog-file-download").start();
    }

    /**
     * True only when the response succeeded with a body, the whole stream was written and the
     * rename worked. Any exception is logged and gives false.
     */
    private boolean download() {
        File tmp = new File(savePath + ".tmp");
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // Creates missing parent folders so that FileOutputStream can open the temporary file.
            if (tmp.getParentFile() != null) {
                tmp.getParentFile().mkdirs();
            }
            // This is -1 when the server sends no length, and then no progress is reported at all.
            long total = body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Example: with total 20000 and the first 8192 bytes read, this gives 40. A
                    // progress callback is posted only when the whole percent changes.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
            }
            // Closes the file before the rename so every byte has been written. Setting out to
            // null keeps finally from closing it again.
            out.close();
            out = null;
            File target = new File(savePath);
            // An existing target is deleted first. If that delete or the rename fails, the
            // download counts as failed.
            return (!target.exists() || target.delete()) && tmp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (response != null) {
                response.close();
            }
            // After a successful rename the temporary file no longer exists, so this only cleans
            // up after a failure.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }
}
