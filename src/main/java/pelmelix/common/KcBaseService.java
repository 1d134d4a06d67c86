/*
 * Runs a bound service whose IPC stub routes calls by type to a BundleHandler obtained from the
 * BundleRouter, and lets clients subscribe to (type, id) pairs. Subscribers live in a per-instance
 * two-level map keyed by type, then id. The static notifySubscribers reaches that map through the
 * instance published in onCreate. onCreate also initialises the SDK environment and starts network
 * and SIM monitoring before clients bind.
 */
package pelmelix.common;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import dualsim.common.IpcHolder;
import dualsim.common.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dualsim.internal.BundleHandler;
import dualsim.internal.BundleRouter;
import dualsim.internal.CacheKeys;
import dualsim.internal.ConfigListenerService;
import dualsim.internal.ConnectivityMonitor;
import dualsim.internal.Logger;
import dualsim.internal.NetworkState;
import dualsim.internal.SdkEnv;
import dualsim.internal.ServiceLocator;
import dualsim.internal.SimStateListener;
import dualsim.internal.SimStateMonitor;
import dualsim.internal.WorkerExecutor;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public class KcBaseService extends Service {
    /**
     * Every read and write happens inside synchronized blocks on this outer map, which also guards
     * the inner ArrayLists because those lists are not thread-safe themselves.
     */
    private Map<Integer, Map<Integer, List<Subscriber>>> subscribers = new ConcurrentHashMap<Integer, Map<Integer,List<Subscriber>>>();
    /**
     * Set in onCreate and cleared in onDestroy; notifySubscribers returns 2 whenever it is null.
     */
    private static KcBaseService instance = null;

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * Returns 0 once an instance exists, even when nobody is subscribed to the pair. Callbacks run
     * while the lock is held, so a concurrent subscribe or unsubscribe waits until delivery
     * finishes.
     */
    public static int notifySubscribers(int type, int id, Bundle bundle) {
        // The local copy keeps this call on one instance even if onDestroy clears the field
        // meanwhile.
        final KcBaseService thisObj = instance;
        if (thisObj == null) {
            return 2;
        }
        synchronized (thisObj.subscribers) {
            final Map<Integer, List<Subscriber>> curMap = thisObj.subscribers.get(type);
            if (curMap != null) {
                final List<Subscriber> subscriberList = curMap.get(id);
                if (subscriberList != null) {
                    // A subscriber that throws is logged and skipped, so the remaining subscribers
                    // still receive the event.
                    for (Subscriber itemSubscriber: subscriberList) {
                        try {
                            itemSubscriber.onEvent(type, id, bundle, null);
                        } catch (Throwable e) {
                            Logger.logFailure();
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Creates missing map levels on first use and ignores a subscriber already in the list by
     * equals, so subscribing twice delivers events once; it always returns 0.
     */
    private int addSubscriber(int type, int id, Subscriber subscriber) {
        synchronized (subscribers) {
            Map<Integer, List<Subscriber>> curMap = subscribers.get(type);
            if (curMap == null) {
                curMap = new ConcurrentHashMap<Integer, List<Subscriber>>();
                subscribers.put(type, curMap);
            }
            List<Subscriber> subscriberList = curMap.get(id);
            if (subscriberList == null) {
                subscriberList = new ArrayList<Subscriber>();
                curMap.put(id, subscriberList);
            }
            if (!subscriberList.contains(subscriber)) {
                subscriberList.add(subscriber);
            }
            return 0;
        }
    }

    /**
     * Unknown pairs are a no-op returning 0, and emptied lists and maps stay in place.
     */
    private int removeSubscriber(int type, int id, Subscriber subscriber) {
        synchronized (subscribers) {
            final Map<Integer, List<Subscriber>> curMap = subscribers.get(type);
            if (curMap == null) return 0;
            final List<Subscriber> subscriberList = curMap.get(id);
            if (subscriberList == null) return 0;
            subscriberList.remove(subscriber);
            return 0;
        }
    }

    /**
     * Each method rejects any isSync other than 1 with code 1, and the call methods return 4 when
     * there is no router or no handler for the type.
     */
    IpcHolder.Stub ipcStub = new IpcHolder.Stub() {
        @Override
        public int call(int isSync, int type, int id, Bundle bundle,
                Bundle outBundle) {
            if (isSync != 1) {
                return 1;
            }
            BundleRouter router = ServiceLocator.get(BundleRouter.class);
            BundleHandler handler = router == null ? null : router.getHandler(type);
            if (handler == null) {
                return 4;
            }
            // The handler's own result code is returned to the client unchanged.
            return handler.handle(id, bundle, outBundle);
        }

        @Override
        public int callAsync(int isSync, final int type, final int id, final Bundle bundle,
                final Subscriber subscriber) {
            if (isSync != 1) {
                return 1;
            }
            BundleRouter router = ServiceLocator.get(BundleRouter.class);
            final BundleHandler handler = router == null ? null : router.getHandler(type);
            if (handler == null) {
                return 4;
            }
            // Returns 0 as soon as the task is queued; the handler's result code is discarded, it
            // still runs with a null subscriber, and its filled bundle goes to the subscriber.
            ServiceLocator.get(WorkerExecutor.class).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle outBundle = new Bundle();
                        handler.handle(id, bundle, outBundle);
                        if (subscriber == null) return;
                        subscriber.onEvent(type, id, outBundle, null);
                    } catch (Throwable e) {
                        Logger.logFailure();
                    }
                }
            }, "ipc_c2s");
            return 0;
        }

        @Override
        public int subscribe(int isSync, int type, int id, Subscriber subscriber) {
            if (isSync != 1) {
                return 1;
            }
            return addSubscriber(type, id, subscriber);
        }

        @Override
        public int unsubscribe(int isSync, int type, int id, Subscriber subscriber) {
            if (isSync != 1) {
                return 1;
            }
            return removeSubscriber(type, id, subscriber);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return ipcStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that events raised during the setup below can already reach
        // subscribers.
        instance = this;
        SdkEnv.init(getApplicationContext());
        SdkEnv.setReady();
        NetworkState.getInstance().start();
        ConnectivityMonitor netMntor = ConnectivityMonitor.getInstance();
        // Any failure while wiring the connectivity monitor is swallowed, so SIM monitoring below
        // is still registered.
        try {
            // Broadcasts for the receiver are delivered on the worker executor's looper thread
            // rather than the main thread.
            netMntor.handler = new Handler(ServiceLocator.get(WorkerExecutor.class).getLooper());
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // The custom action is the app's package name plus a fixed suffix, letting this
            // package trigger the same receiver directly.
            netMntor.action = SdkEnv.getAppContext().getPackageName() + CacheKeys.Actions.SUFFIX;
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction(netMntor.action);
            SdkEnv.getAppContext().registerReceiver(netMntor.receiver, filter, null, netMntor.handler);

            List<Integer> confList = new ArrayList<Integer>();
            confList.add(6047);
            ServiceLocator.get(ConfigListenerService.class).addListener(confList, netMntor.configListener);
        } catch (Throwable e) {
        }

        SimStateMonitor simMntor = SimStateMonitor.getInstance();
        List<Integer> simList = new ArrayList<Integer>();
        simList.add(6276);
        simList.add(6280);
        ServiceLocator.get(ConfigListenerService.class).addListener(simList, new SimStateListener(simMntor));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the instance makes later notifySubscribers calls return 2.
        instance = null;
    }

}
