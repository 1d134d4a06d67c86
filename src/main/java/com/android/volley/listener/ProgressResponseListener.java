/*
 * Callback taking a content length, a bytes-read count and a done flag.
 */
package com.android.volley.listener;

public interface ProgressResponseListener {
    void onResponseProgress(long contentLength, long bytesRead, boolean done);
}
