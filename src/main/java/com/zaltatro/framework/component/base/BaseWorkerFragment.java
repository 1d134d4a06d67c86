/*
 * Fragment base that adds a worker thread to BaseFragment's main-thread path: messages sent with
 * sendBackgroundMessage or sendEmptyBackgroundMessage reach handleBackgroundMessage on that
 * thread. The thread starts in onCreate and quits in onDestroy, and all three handler fields point
 * at the one handler.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 带后台线程的页面片段：后台 Handler（mBackgroundHandler、workerHandler、backgroundHandler 是同一个）在自己的
 * 工作线程里把消息交给 handleBackgroundMessage，线程从 onCreate 运行到 onDestroy。
 */
public class BaseWorkerFragment extends BaseFragment {

    private HandlerThread workerThread;
    protected Handler mBackgroundHandler;
    protected Handler workerHandler;
    protected Handler backgroundHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread("fragment worker:" + getClass().getSimpleName());
        workerThread.start();
        mBackgroundHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
        // Aliases of the same handler, so messages sent through any of the three land in one
        // queue.
        workerHandler = mBackgroundHandler;
        backgroundHandler = mBackgroundHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workerThread != null) {
            // Background messages still queued are discarded when the thread quits.
            workerThread.quit();
        }
    }

    /** 在工作线程处理消息 */
    protected void handleBackgroundMessage(Message msg) {
    }

    public void sendEmptyBackgroundMessage(int what) {
        // Null before onCreate; the message is then dropped silently.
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
