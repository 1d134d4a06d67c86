/*
 * Adds a worker thread to BaseFragmentActivity: sendBackgroundMessage and
 * sendEmptyBackgroundMessage queue messages that handleBackgroundMessage handles on that thread,
 * while the inherited main-thread path is unchanged. The thread lives from onCreate until
 * onDestroy quits it.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 带后台线程的页面：mBackgroundHandler 在自己的工作线程里把消息交给 handleBackgroundMessage，
 * 线程从 onCreate 运行到 onDestroy。
 */
public class BaseWorkerFragmentActivity extends BaseFragmentActivity {

    private HandlerThread workerThread;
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
        if (workerThread != null) {
            // super.onDestroy has already cleared main-thread messages; quitting here discards any
            // background messages still queued.
            workerThread.quit();
        }
    }

    /** 在工作线程处理消息 */
    protected void handleBackgroundMessage(Message msg) {
    }

    public void sendEmptyBackgroundMessage(int what) {
        // Before onCreate the handler is null and the message is dropped without error.
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendEmptyMessage(what);
        }
    }

    public void sendBackgroundMessage(Message msg) {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendMessage(msg);
        }
    }
}
