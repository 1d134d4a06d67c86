/*
 * Callback for an edit job. It reports progress in microseconds, completion, an integer error
 * code, cancellation, and the video's duration, size and rotation.
 */
package com.zaltatro.coolshot.callback;

import com.zaltatro.coolshot.framework.callback.EventCallback;

public interface EditCallback extends EventCallback {

    void onPosition(long positionUs);

    void onFinish();

    void onError(int error);

    void onVideoInfo(long duration, int width, int height, int rotation);
    
    void onCancel();
}
