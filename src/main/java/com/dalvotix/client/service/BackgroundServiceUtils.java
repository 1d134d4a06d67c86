/*
 * Keeps one process-wide binding to the background service and forwards calls to it through
 * IBackgroundService. Each sender wraps its service call in a callback and passes it to
 * ensureBound. It calls mService directly only when ensureBound reports an existing connection;
 * otherwise the callback waits in the connection and runs in onServiceConnected. The static fields
 * mConnection, mService and bound are shared by all callers. bound is set only by
 * onServiceConnected and cleared by onServiceDisconnected or unbind. Calls made before the service
 * connects are chained, in call order, onto the newest connection.
 */
package com.dalvotix.client.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.ufl.entity.AddFavorLog;

import java.io.Serializable;
import java.util.HashMap;

public class BackgroundServiceUtils {

    /**
     * The connection in use; ensureBound replaces it whenever it rebinds while not connected.
     */
    private static BackgroundConnection mConnection;
    private static IBackgroundService mService;
    /**
     * True only between onServiceConnected and a disconnect or unbind; mService is meant to be
     * called only while it is true.
     */
    private static boolean bound = false;

    public static boolean bind(Context context) {
        return bindWithCallback(context, null);
    }

    /**
     * Starts the service before binding, so the service keeps running after the binding ends.
     * Returns the bindService result, which only says the request was accepted; bound stays false
     * until onServiceConnected. An existing mConnection is reused and the given callback dropped,
     * which is why ensureBound clears mConnection first.
     */
    private static boolean bindWithCallback(Context context, ServiceCallback callback) {
        try {
            if (bound) {
                return bound;
            }
            Intent intent = new Intent(context, BackgroundSerivce.class);

            context.startService(intent);

            if (mConnection == null) {
                mConnection = new BackgroundConnection(callback);
            } else {
                KGLog.d("BackgroundSerivceUtils", "bindService:mConnection != null ");
            }
            boolean bindService = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            KGLog.d("BackgroundSerivceUtils", "bindService: 绑定结果 " + bindService);
            return bindService;
        } catch (Exception e) {

            e.printStackTrace();
            // On failure it reports the current bound value instead of a bind result.
            return bound;
        }
    }

    /**
     * Unbinds and stops the service only when a connection object exists. bound and mService are
     * reset in every case, so later sends rebind through ensureBound.
     */
    public static void unbind(Context context) {
        if (bound) {
            try {

                if (mConnection != null) {
                    context.unbindService(mConnection);
                    context.stopService(new Intent(context, BackgroundSerivce.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bound = false;
        mService = null;

    }

    /**
     * Copies the intent's extras and action into an entity and delivers it with sendEntity.
     * sendEncryptedMap and sendSerializable use saveEntity instead.
     */
    public static void sendIntent(final Intent intent) {
        final BackgroundEntity entity = new BackgroundEntity(intent.getExtras(), intent.getAction());
        boolean isBound = ensureBound(new ServiceCallback() {
            @Override
            public void invoke(IBackgroundService service) {
                try {
                    service.sendEntity(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When not yet bound, this branch is skipped and the callback above delivers the entity
        // once the service connects.
        if (isBound) {
            try {

                mService.sendEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Follows the same path as sendIntent: a direct call when already bound, otherwise a queued
     * callback that runs on connect.
     */
    public static void sendFavorLog(final AddFavorLog log) {

        boolean ensureBound = ensureBound(new ServiceCallback() {
            @Override
            public void invoke(IBackgroundService service) {
                try {
                    service.sendFavorLog(log);
                } catch (Exception e) {
                    e.printStackTrace();
                    KGLog.d("BackgroundSerivceUtils", "Exception: " + e);
                }
            }
        });
        if (ensureBound) {
            try {

                mService.sendFavorLog(log);

            } catch (Exception e) {
                e.printStackTrace();

                KGLog.d("BackgroundSerivceUtils", "Exception: " + e);
            }
        }


    }

    /**
     * Same two-path pattern; refresh and flush carry no arguments.
     */
    public static void refresh() {
        boolean ensureBound = ensureBound(new ServiceCallback() {
            @Override
            public void invoke(IBackgroundService service) {
                try {

                    service.refresh();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        if (ensureBound) {
            try {

                mService.refresh();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public static void flush() {

        boolean ensureBound = ensureBound(new ServiceCallback() {
            @Override
            public void invoke(IBackgroundService service) {
                try {
                    service.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (ensureBound) {
            try {
                mService.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the map under the key "crypt", uses the same string as the action, and delivers it
     * through saveEntity.
     */
    public static void sendEncryptedMap(Context context, HashMap<String, String> map) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("crypt", map);
        sendEntity(context, new BackgroundEntity(bundle, "crypt"));
    }

    /**
     * Like sendEncryptedMap, but with key and action "onevent".
     */
    public static void sendSerializable(Context context, Serializable serializable) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("onevent", serializable);
        sendEntity(context, new BackgroundEntity(bundle, "onevent"));
    }

    /**
     * Delivers through saveEntity, immediately when bound or from the connection callback on
     * connect.
     */
    private static void sendEntity(Context context, final BackgroundEntity entity) {
        boolean ensureBound = ensureBound(new ServiceCallback() {
            @Override
            public void invoke(IBackgroundService service) {
                try {
                    service.saveEntity(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (ensureBound) {
            try {

                mService.saveEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts binding if not yet bound; the callback then runs once the service connects.
     */
    public static boolean ensureBound(ServiceCallback callback) {
        if (!bound) {
            // Unbinds and drops any old connection, carrying over a callback it has not yet run,
            // so bindWithCallback creates a new one carrying these callbacks.
            if (mConnection != null) {
                try {
                    MyApplication.getContext().unbindService(mConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: sendFavorLog then flush before the service connects. The first call
                // creates a connection holding A. The second unbinds that connection, chains A
                // then B and binds again, so on connect the log is sent before the flush.
                callback = chain(mConnection.callback, callback);
            }
            mConnection = null;
            bindWithCallback(MyApplication.getContext(), callback);
        }

        // True only if a connection was already live; callers then call mService themselves,
        // because the callback is not invoked on that path.
        return bound;
    }

    /**
     * Returns the other callback when either is null. Otherwise it runs first then second, so
     * older queued calls keep their order; if first throws, second is skipped.
     */
    private static ServiceCallback chain(final ServiceCallback first, final ServiceCallback second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new ServiceCallback() {
            @Override
            public void invoke(IBackgroundService service) {
                first.invoke(service);
                second.invoke(service);
            }
        };
    }


    /**
     * Holds at most one pending callback, which is the chain of every call made since this
     * connection was created.
     */
    private static class BackgroundConnection implements ServiceConnection {
        private ServiceCallback callback;

        public BackgroundConnection(ServiceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface yields the stub itself when the service runs in this process, and a
            // proxy otherwise.
            mService = IBackgroundService.BackgroundServiceStub.asInterface(service);
            bound = true;
            KGLog.d("BackgroundSerivceUtils", "onServiceConnected: " +MyApplication.getInstance().getCurrentProcessName() );
            if (callback != null) {
                // Clearing before invoking means a later reconnect on this same connection does
                // not replay the queued calls.
                ServiceCallback pending = callback;
                callback = null;
                pending.invoke(mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both makes the next ensureBound start a fresh bind with a new connection;
            // the current connection is unbound once (an unbind reports a disconnect again).
            bound = false;
            // A connection that is no longer mConnection was already unbound by ensureBound, so
            // only the flag is cleared.
            if (mConnection == this) {
                mConnection = null;
                try {
                    MyApplication.getContext().unbindService(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            KGLog.d("BackgroundSerivceUtils", "onServiceDisconnected: " +MyApplication.getInstance().getCurrentProcessName() );


        }
    }

    /**
     * Receives the connected service; each implementation in this class catches its own
     * exceptions.
     */
    public interface ServiceCallback {
        void invoke(IBackgroundService service);
    }
}
