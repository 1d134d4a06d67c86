/*
 * Callback taking a bytes-written count, a content length and a done flag.
 */
package com.android.volley.listener;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
