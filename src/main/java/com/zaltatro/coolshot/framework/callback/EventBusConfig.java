/*
 * Holds one shared instance that EventBus2 uses for two jobs: finding, once per subscriber class,
 * the @Subscribe methods keyed by MethodKeyBuilder, and handing an invocation to the main-thread,
 * background or async poster. dispatchPending runs a queued PendingCallback, returning the holder
 * to its pool first and calling EventBus2 only while the subscription is active. The method cache
 * may be read and filled from several threads, hence the ConcurrentHashMap.
 */
package com.zaltatro.coolshot.framework.callback;

import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared machinery of EventBus2: finds the @Subscribe methods of a subscriber class, hands
 * callbacks to the main thread, a background thread or a pool thread, and runs queued ones.
 */
final class EventBusConfig {

    private static final EventBusConfig INSTANCE = new EventBusConfig();

    /** Logs a post that reached no subscriber. */
    final boolean logNoSubscribers = true;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HandlerPoster mainPoster = new HandlerPoster(Looper.getMainLooper(), 10);
    private final BackgroundPoster backgroundPoster = new BackgroundPoster();
    private final AsyncPoster asyncPoster = new AsyncPoster();
    private final Map<Class<?>, Map<String, CallbackMethod>> methodCache = new ConcurrentHashMap<>();

    static EventBusConfig getDefault() {
        return INSTANCE;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    /** The @Subscribe methods of the class and its superclasses by their event key. */
    Map<String, CallbackMethod> findCallbackMethods(Class<?> subscriberClass) {
        // Two threads may miss the cache together and both scan; each builds an equal map, and the
        // later put wins.
        Map<String, CallbackMethod> methods = methodCache.get(subscriberClass);
        if (methods != null) {
            return methods;
        }
        methods = new HashMap<>();
        StringBuilder builder = new StringBuilder(128);
        // Walks up through the superclasses and stops at platform classes whose names start with
        // java. or android., which are not scanned.
        for (Class<?> clazz = subscriberClass; clazz != null && !clazz.getName().startsWith("java.")
                && !clazz.getName().startsWith("android."); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null) {
                    continue;
                }
                String key = MethodKeyBuilder.build(builder, method);
                // The subclass is scanned first, so when it overrides a subscribed method with the
                // same name and parameters, its version is kept and the superclass one is skipped.
                if (!methods.containsKey(key)) {
                    // Lets private subscriber methods be invoked by reflection later.
                    method.setAccessible(true);
                    Class<?>[] types = method.getParameterTypes();
                    // A method with no parameters gets Void.class; onPlay(int,java.lang.String)
                    // gets int.class as its event type.
                    Class<?> eventType = types.length > 0 ? types[0] : Void.class;
                    methods.put(key, new CallbackMethod(method, eventType, subscribe.threadMode(), 0, false));
                }
            }
        }
        methodCache.put(subscriberClass, methods);
        return methods;
    }

    void enqueueMain(CallbackSubscription subscription, InvocationInfo event) {
        mainPoster.enqueue(subscription, event);
    }

    void enqueueBackground(CallbackSubscription subscription, InvocationInfo event) {
        backgroundPoster.enqueue(subscription, event);
    }

    void enqueueAsync(CallbackSubscription subscription, InvocationInfo event) {
        asyncPoster.enqueue(subscription, event);
    }

    /** Runs a queued callback unless its subscriber has unregistered meanwhile. */
    void dispatchPending(PendingCallback pendingCallback) {
        InvocationInfo event = pendingCallback.event;
        CallbackSubscription subscription = pendingCallback.subscription;
        // Fields are copied out before recycling, because a recycled holder can be reused for
        // another callback.
        PendingCallback.recycle(pendingCallback);
        // A subscriber that unregistered after the callback was queued is skipped.
        if (subscription.active) {
            EventBus2.getDefault().invokeSubscriber(subscription, event);
        }
    }

    void handleInvokeFailure(CallbackSubscription subscription, InvocationInfo event, Throwable cause) {
        // Only logs under the tag EventDebug; the cause is not rethrown to the caller.
        Log.e("EventDebug", "Could not dispatch " + event + " to subscribing class "
                + subscription.subscriber.getClass(), cause);
    }
}
