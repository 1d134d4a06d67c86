/*
 * Keeps one process-wide binding to UploadVideoService in static fields and uses it to start
 * uploads. bindAndRun discards any stale connection and binds asynchronously. The callback handed
 * to it runs in onServiceConnected once the binder arrives, and that handler sets bound and caches
 * the IUploadService. startUploadService calls start() at once when already bound, or leaves the
 * call to that callback.
 */
package com.dalvotix.client.videorecord.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.service.IUploadService;

public class UploadServiceUtils2 {
    private static IUploadService service;
    private static UploadServiceConnection connection;
    /**
     * Set true only in onServiceConnected and cleared on disconnect or unbind. While it is true,
     * binding is skipped.
     */
    private static boolean bound;


    private static class UploadServiceConnection implements ServiceConnection {
        /**
         * The callback is fixed at construction, so a later caller's callback only runs if a new
         * connection object is built for it.
         */
        private ServiceCallback callback;

        public UploadServiceConnection(ServiceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UploadServiceUtils2.service = IUploadService.UploadServiceStub.asInterface(service);
            bound = true;
            KGLog.d("UploadServiceUtils", "onServiceConnected: " + MyApplication.getInstance().getCurrentProcessName());
            if (callback != null)
                callback.onServiceReady(UploadServiceUtils2.service);


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unbinding itself and clearing connection makes the next bindAndRun build a fresh
            // connection that carries the new callback.
            bound = false;
            try {
                MyApplication.getContext().unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
            KGLog.d("UploadServiceUtils", "onServiceDisconnected: "
                    + MyApplication.getInstance().getCurrentProcessName());
        }

    }


    private static boolean bindUploadService(Context context, ServiceCallback callback) {
        try {
            if (bound) {
                return bound;
            }
            Intent intent = new Intent(context, UploadVideoService.class);
            if (connection == null) {
                connection = new UploadServiceConnection(callback);
            } else {
                KGLog.d("UploadServiceUtils", "bindService:mConnection != null ");
            }
            // BIND_AUTO_CREATE creates the service if it is not running. The return value only
            // means the request was accepted, and bound stays false until onServiceConnected runs.
            boolean success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            KGLog.d("UploadServiceUtils", "bindService: 绑定结果 " + success);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return bound;
        }
    }


    public static void unbindUploadService(Context context) {
        if (bound) {
            try {
                if (connection != null)
                    context.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flags reset even when nothing was bound, so the next bindAndRun always tries to bind
        // again.
        bound = false;
        service = null;
    }


    /**
     * On the first call this returns false because the connection arrives later, so callers that
     * get false must rely on the callback.
     */
    public static boolean bindAndRun(ServiceCallback callback) {
        if (!bound) {
            if (connection != null) {
                try {
                    MyApplication.getContext().unbindService(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            connection = null;
            bindUploadService(MyApplication.getContext(), callback);
        }
        return bound;

    }


    public interface ServiceCallback {
        void onServiceReady(IUploadService service);
    }


    public static void startUploadService() {
        if (bindAndRun(new ServiceCallback() {
            @Override
            public void onServiceReady(IUploadService service) {
                try {
                    service.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })) {
            // When bindAndRun returns true it did not bind again and the callback will not fire,
            // so start() is called here on the cached service.
            try {
                service.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
