/*
 * Activity base with two message paths: a main-thread handler passes messages to handleMessage,
 * and a handler on a thread started in onCreate passes them to handleBackgroundMessage. onDestroy
 * clears pending main-thread messages and quits the worker thread.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 带后台线程的页面：mUiHandler 在主线程处理 handleMessage，
 * mBackgroundHandler 在自己的工作线程处理 handleBackgroundMessage（onCreate 到 onDestroy）。
 */
public class BaseWorkerActivity extends BaseActivity {

    private HandlerThread workerThread;
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseWorkerActivity.this.handleMessage(msg);
        }
    };
    /**
     * Null before onCreate; after onDestroy its looper has quit, so messages sent to it are not
     * delivered.
     */
    protected Handler mBackgroundHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        workerThread.start();
        mBackgroundHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUiHandler.removeCallbacksAndMessages(null);
        if (workerThread != null) {
            // quit drops messages still queued, so pending background work is discarded rather
            // than finished.
            workerThread.quit();
        }
    }

    /** 在主线程处理消息 */
    protected void handleMessage(Message msg) {
    }

    /** 在工作线程处理消息 */
    protected void handleBackgroundMessage(Message msg) {
    }
}
