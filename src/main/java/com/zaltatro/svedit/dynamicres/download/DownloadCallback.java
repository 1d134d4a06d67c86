/*
 * Callback contract reporting a target's download progress and connection details, plus a final
 * finish signal.
 */
package com.zaltatro.svedit.dynamicres.download;

public interface DownloadCallback<T> {
    void onProgress(T target, int totalBytes);

    void onConnected(T target, int etagHeaderValue, String totalLength, int totalBytes);

    void onFinish();
}
