/*
 * Receives the outcome of a recommend load: the decoded data on success, or a message on failure,
 * which may be empty or null.
 */
package com.zaltatro.svedit.backgroundmusic.net.callback;

public interface MusicCallback {
    void onSuccess(Object data);
    void onError(String message);
}
