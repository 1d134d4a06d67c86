/*
 * Runs each Message posted to its handler on the worker thread that BaseService starts, passing it
 * to the subclass's onHandleMessage. An exception thrown by that method is printed and swallowed,
 * so the worker thread keeps serving later messages.
 */
package com.zaltatro.common.player.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BaseIntentService extends BaseService {

    protected ServiceHandler handler;

    public String tag = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate(), which starts the worker thread; getWorkerLooper depends on
        // that thread having been started.
        handler = new ServiceHandler(getWorkerLooper());
    }

    public abstract void onHandleMessage(Message message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests deliver no work to the handler here, and a killed service is not
        // restarted.
        return START_NOT_STICKY;
    }

    public class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                onHandleMessage(msg);
            } catch (Exception io) {
                io.printStackTrace();
            }
        }
    }
}
