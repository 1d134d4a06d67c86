// Stands in for the native download engine's client (over libjengine.so): nothing can be downloaded or streamed here; local files are played by their own path.
package com.zaltatro.common.filemanager.downloadengine;

import android.content.Context;

import com.zaltatro.common.filemanager.downloadengine.http.HttpProxy;

public class DownloadEngineClient {

    public DownloadEngineClient(Context context, Engine.DownloadCallback downloadCallback,
                                Engine.EngineCallback engineCallback,
                                HttpProxy.ProxyHeaderProvider headerProvider, DownloadConfig config) {
    }

    public void setProxy(String host, int port) {
    }

    /** The path a player opens for a cached file: the file itself. */
    public String buildPlayPath(String path) {
        return path;
    }

    /** Starts nothing: there is no engine. */
    public boolean startDownload(DownloadFileInfo info, DownloadOption option) {
        return false;
    }

    public long openStream(String key) {
        return 0;
    }

    public void closeStream(long stream) {
    }

    public void stopDownload(String key, int reason) {
    }

    public void removeCache(String key) {
    }

    public void trimCache(String dir, long keepBytes) {
    }
}
