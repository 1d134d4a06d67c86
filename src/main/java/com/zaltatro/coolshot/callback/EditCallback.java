package com.zaltatro.coolshot.callback;

import com.zaltatro.coolshot.framework.callback.EventCallback;

/**
 * Listener for edit events. It extends EventCallback, so it can also be used where that base type
 * is expected.
 */
public interface EditCallback extends EventCallback {

    void onPosition(long l);

    void onFinish();

    void onError(int i);

    void onVideoInfo(long l, int i, int i2, int i3);
    
    void onCancel();
}
