/*
 * Activity base that passes main-thread messages, sent by sendUiMessage or sendEmptyUiMessage, to
 * an overridable handleUiMessage.
 */
package com.zaltatro.framework.component.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 承载 Fragment 的页面基类：主线程 Handler（mUiHandler、uiHandler 是同一个）的消息交给
 * handleUiMessage。
 */
public class BaseFragmentActivity extends BaseActivity {

    /**
     * The main looper makes handleUiMessage run on the UI thread, whatever thread sent the
     * message.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };
    protected final Handler uiHandler = mUiHandler;

    /** 在主线程处理消息 */
    protected void handleUiMessage(Message msg) {
    }

    public void sendUiMessage(Message msg) {
        mUiHandler.sendMessage(msg);
    }

    public void sendEmptyUiMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all pending messages and callbacks so handleUiMessage does not run after the
        // activity is destroyed.
        mUiHandler.removeCallbacksAndMessages(null);
    }
}
