/*
 * Gives each service instance its own HandlerThread, started in onCreate and quit in onDestroy,
 * whose Looper subclasses read through getWorkerLooper. Binding is not supported, because onBind
 * returns null.
 */
package com.zaltatro.common.player.base;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

public class BaseService extends Service {

    /**
     * Shared by every instance and bumped on each onCreate, so thread names read "service
     * worker1", "service worker2", and so on.
     */
    private static int workerCount;

    private HandlerThread workerThread;

    public String TAG = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("service worker" + (++workerCount));
        workerThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workerThread != null && workerThread.getLooper() != null) {
            // Quitting the looper ends the worker thread; messages still queued are dropped.
            workerThread.getLooper().quit();
        }
    }

    protected Looper getWorkerLooper() {
        return workerThread.getLooper();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
