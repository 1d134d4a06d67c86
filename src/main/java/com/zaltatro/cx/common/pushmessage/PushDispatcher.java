/*
 * Wraps another PushListener and forwards each push callback to it, adding a guard around startup.
 * init stores the application context and the delegate, then initialises the delegate. start
 * launches the delegate at once when a network is available. Otherwise it registers a connectivity
 * receiver, which launches the delegate on the first broadcast that finds an available network and
 * then unregisters itself. init must run before start, because registering and unregistering the
 * receiver use the stored context. Every forwarding method skips the call while no delegate is
 * set.
 */
package com.zaltatro.cx.common.pushmessage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zaltatro.cx.common.pushmessage.listener.PushListener;
import com.zaltatro.cx.common.pushmessage.rom.RomUtils2;

import java.util.Set;

public class PushDispatcher implements PushListener {

    /**
     * Application context saved by init; registerReceiver and unregisterReceiver call through it.
     */
    private Context context;
    /**
     * Target of every forwarded call; it stays null if init returned early or was given null,
     * which turns each forwarding method into a no-op.
     */
    private PushListener delegate;
    /**
     * The receiver currently registered, or null; at most one is kept because registerReceiver
     * unregisters the previous one first.
     */
    private NetworkReceiver receiver;

    @Override
    public void init(PushListener listener, Application application, boolean debug) {
        // When this check is true, nothing is stored and the delegate is not initialised.
        if (RomUtils2.isAppUnavailable(application)) {
            return;
        }
        context = application.getApplicationContext();
        delegate = listener;
        if (listener != null) {
            // The delegate receives itself as the first argument, not this dispatcher, along with
            // the same application and debug flag.
            listener.init(listener, application, debug);
        }
    }

    @Override
    public void start(Application application) {
        // Without a network, wait for connectivity before starting the delegate
        if (!isNetworkAvailable(application)) {
            // The delegate's start is not called now; NetworkReceiver calls it later with this
            // same application.
            registerReceiver(application);
        } else {
            if (delegate != null) {
                delegate.start(application);
            }
        }
    }

    @Override
    public void onTagsSet(Context context, Set<String> tags) {
        if (delegate != null) {
            delegate.onTagsSet(context, tags);
        }
    }

    @Override
    public void onConnect(Context context) {
        if (delegate != null) {
            delegate.onConnect(context);
        }
    }

    @Override
    public void onAliasSet(Context context, String userId) {
        if (delegate != null) {
            delegate.onAliasSet(context, userId);
        }
    }

    @Override
    public void onAliasUnset(Context context, String userId) {
        if (delegate != null) {
            delegate.onAliasUnset(context, userId);
        }
    }

    @Override
    public void onMessageReceived(Context context, String extras) {
        if (delegate != null) {
            delegate.onMessageReceived(context, extras);
        }
    }

    @Override
    public void onDisconnect(Context context) {
        if (delegate != null) {
            delegate.onDisconnect(context);
        }
    }


    private class NetworkReceiver extends BroadcastReceiver {

        /**
         * Kept so the deferred start can hand the delegate the application that was passed to
         * start.
         */
        private Application application;

        private NetworkReceiver(Application application) {
            this.application = application;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Only a connectivity broadcast that finds an available network triggers the start;
            // other broadcasts, or ones that arrive while still offline, leave the receiver
            // waiting.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && isNetworkAvailable(context)) {
                if (delegate != null && application != null) {
                    delegate.start(application);
                    // Unregistering after the first start stops later connectivity changes from
                    // starting the delegate again; if delegate is null, the receiver stays
                    // registered.
                    unregisterReceiver();
                }
            }
        }
    }

    private void registerReceiver(Application application) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Dropping any earlier receiver first means repeated start calls without a network
            // leave only one receiver, so the delegate starts once.
            unregisterReceiver();
            receiver = new NetworkReceiver(application);
            context.registerReceiver(receiver, filter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                // Cleared only after the unregister call returns, so a failed unregister keeps the
                // reference.
                receiver = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false when the service, the active network or the lookup itself is
            // unavailable, so every failure counts as offline and leads start to wait.
            if (connectivityManager == null) {
                return false;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }

            // Uses isAvailable rather than isConnected, so a network that is available but not yet
            // connected already counts as online.
            return networkInfo.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
