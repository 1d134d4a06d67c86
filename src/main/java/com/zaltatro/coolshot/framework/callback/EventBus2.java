/*
 * Turns calls on callback interfaces into events for registered subscribers. createProxy returns a
 * cached dynamic proxy whose calls become InvocationInfo objects posted on the single bus. post
 * queues them per thread, dispatchEvent turns the Method into a string key, and postToSubscribers
 * walks that key's subscriptions in priority order. dispatchByThreadMode then invokes each
 * subscriber at once or hands it to the main, background or async queue owned by EventBusConfig.
 * register and unregister keep two maps in step under this object's lock.
 */
package com.zaltatro.coolshot.framework.callback;

import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus2 {

  private static EventBus2 instance;

  /**
   * One proxy per callback interface, keyed by its class name and guarded by its own lock.
   */
  private final HashMap<String, EventCallback> proxyCache = new HashMap<String, EventCallback>();

  public static EventBus2 getDefault() {
    if (null == instance) {
      synchronized (EventBus2.class) {
        if (null == instance) {
          instance = new EventBus2();
        }
      }
    }
    return instance;
  }

  /**
   * Shared buffer for building event keys; dispatchEvent locks on it because posts run on many
   * threads.
   */
  final StringBuilder keyBuilder = new StringBuilder(128);
  /**
   * Each thread gets its own queue and flags, so posting never shares this state across threads.
   */
  private final ThreadLocal<PostingState> postingStates = new ThreadLocal<PostingState>() {
    @Override
    protected PostingState initialValue() {
      return createPostingState();
    }

    protected PostingState createPostingState() {
      return new PostingState();
    }
  };

  /**
   * Maps an event key to its subscriptions, highest priority first; copy-on-write lists let
   * delivery iterate without the lock while register and unregister change them.
   */
  private final Map<String, CopyOnWriteArrayList<CallbackSubscription>> subscriptionsByEvent;
  /**
   * Reverse index from each subscriber to its event keys, used by unregister.
   */
  private final Map<Object, List<String>> eventsBySubscriber;

  public void register(Object subscriber) {
    Class<?> subscriberClass = subscriber.getClass();
    Map<String, CallbackMethod> subscriberMethods = EventBusConfig.getDefault().findCallbackMethods(subscriberClass);
    //订阅的时候需要解决的事情就是 预先获得被订阅类中的方法、参数等信息
    synchronized (this) {
      for (Map.Entry<String, CallbackMethod> subscriberMethod : subscriberMethods.entrySet()) {
        subscribe(subscriber, subscriberMethod);
      }
    }
  }

  private void subscribe(Object subscriber, Map.Entry<String, CallbackMethod> subscriberMethod) {
    CallbackSubscription newSubscription = new CallbackSubscription(subscriber, subscriberMethod.getValue());
    CopyOnWriteArrayList<CallbackSubscription> subscriptions = subscriptionsByEvent.get(subscriberMethod.getKey());
    if (subscriptions == null) {
      subscriptions = new CopyOnWriteArrayList<>();
      subscriptionsByEvent.put(subscriberMethod.getKey(), subscriptions);
    } else {
      // Registering an equal subscription for the same key a second time throws EventBusException.
      if (subscriptions.contains(newSubscription)) {
        throw new EventBusException("Subscriber " + subscriber.getClass() + " already registered to event "
                + subscriberMethod.getKey());
      }
    }

    int size = subscriptions.size();
    // Inserts before the first entry of lower priority, so equal priorities keep registration
    // order: with priorities 5, 3, 3, a new 4 lands at index 1 and a new 3 at the end.
    for (int i = 0; i <= size; i++) {
      if (i == size || subscriberMethod.getValue().priority > subscriptions.get(i).callbackMethod.priority) {
        subscriptions.add(i, newSubscription);
        break;
      }
    }

    List<String> subscribedEvents = eventsBySubscriber.get(subscriber);
    if (subscribedEvents == null) {
      subscribedEvents = new ArrayList<String>();
      eventsBySubscriber.put(subscriber, subscribedEvents);
    }
    subscribedEvents.add(subscriberMethod.getKey());
  }

  /**
   * Repeated calls for one interface return the same proxy. Each proxied call returns null, so
   * callback methods need a void or object return type.
   */
  public <T extends EventCallback> T createProxy(Class<T> callbackClass) {
    synchronized (proxyCache) {
      EventCallback proxy = proxyCache.get(callbackClass.getName());
      if (null == proxy) {
        proxy = (EventCallback) Proxy.newProxyInstance(callbackClass.getClassLoader(),
                new Class<?>[]{callbackClass}, new ProxyHandler());
        proxyCache.put(callbackClass.getName(), proxy);
      }
      return (T) proxy;
    }
  }

  /**
   * Adds the event to this thread's queue. If the thread is already posting, as when a subscriber
   * calls a proxy, the outer loop delivers the event after the current one instead of nesting.
   */
  private void post(InvocationInfo eve) {
    PostingState postingState = postingStates.get();
    List<InvocationInfo> eventQueue = postingState.eventQueue;
    eventQueue.add(eve);
    if (!postingState.isPosting) {
      postingState.isMainThread = Looper.getMainLooper() == Looper.myLooper();
      postingState.isPosting = true;
      if (postingState.canceled) {
        throw new EventBusException("Internal error. Abort state was not reset");
      }
      try {
        while (!eventQueue.isEmpty()) {
          dispatchEvent(eventQueue.remove(0), postingState);
        }
      } finally {
        postingState.isPosting = false;
        postingState.isMainThread = false;
      }
    }
  }

  private void dispatchEvent(InvocationInfo eve, PostingState postingState) {
    String eventKey;
    synchronized (keyBuilder) {
      eventKey = MethodKeyBuilder.build(keyBuilder, eve.getMethod());
    }
    boolean subscriptionFound = postToSubscribers(eventKey, postingState, eve);
    if (!subscriptionFound) {
      if (EventBusConfig.getDefault().logNoSubscribers) {
        Log.d("EventDebug", "No subscribers registered for event 1111" + eve);
      }

    }
  }

  private boolean postToSubscribers(String eventKey, PostingState postingState, InvocationInfo eve) {
    List<CallbackSubscription> subscriptions;

    synchronized (this) {
      subscriptions = subscriptionsByEvent.get(eventKey);
    }
    if (subscriptions != null && !subscriptions.isEmpty()) {
      // Iterates the list's snapshot, so subscriptions added or removed during delivery do not
      // change this pass.
      for (CallbackSubscription subscription : subscriptions) {
        postingState.event = eve;
        postingState.subscription = subscription;
        boolean aborted;
        try {
          dispatchByThreadMode(subscription, eve, postingState.isMainThread);
          // canceled is read after each delivery and cleared in finally; once it is set,
          // lower-priority subscribers are skipped.
          aborted = postingState.canceled;
        } finally {
          postingState.event = null;
          postingState.subscription = null;
          postingState.canceled = false;
        }
        if (aborted) {
          break;
        }
      }
      return true;
    }
    Log.d("EventTrace", "000xxxx");
    return false;
  }

  /**
   * POSTING always runs on the calling thread. MAIN runs directly only on the main thread.
   * BACKGROUND is queued only when called from the main thread. ASYNC is always queued.
   */
  private void dispatchByThreadMode(CallbackSubscription subscription, InvocationInfo eve, boolean isMainThread) {
    switch (subscription.callbackMethod.threadMode) {
      case POSTING:
        invokeSubscriber(subscription, eve);
        break;
      case MAIN:
        if (isMainThread) {
          invokeSubscriber(subscription, eve);
        } else {
          EventBusConfig.getDefault().enqueueMain(subscription, eve);
        }
        break;
      case BACKGROUND:
        if (isMainThread) {
          EventBusConfig.getDefault().enqueueBackground(subscription, eve);
        } else {
          invokeSubscriber(subscription, eve);
        }
        break;
      case ASYNC:
        EventBusConfig.getDefault().enqueueAsync(subscription, eve);
        break;
      default:
        throw new IllegalStateException("Unknown thread mode: " + subscription.callbackMethod.threadMode);
    }
  }

  /**
   * Exceptions thrown by the subscriber are unwrapped and passed to handleInvokeFailure; an access
   * failure is rethrown as IllegalStateException.
   */
  void invokeSubscriber(CallbackSubscription subscription, InvocationInfo eve) {
    try {
      subscription.callbackMethod.method.invoke(subscription.subscriber, eve.getArgs());
    } catch (InvocationTargetException e) {
      // 业务异常
      EventBusConfig.getDefault().handleInvokeFailure(subscription, eve, e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Unexpected exception", e);
    }
  }

  public synchronized void unregister(Object subscriber) {
    List<String> subscribedEvents = eventsBySubscriber.get(subscriber);
    if (subscribedEvents != null) {
      for (String eventType : subscribedEvents) {
        removeSubscriptionsForEvent(subscriber, eventType);
      }
      eventsBySubscriber.remove(subscriber);
    } else {
      Log.w("EventDebug", "Subscriber to unregister was not registered before: " + subscriber.getClass());
    }
  }

  private void removeSubscriptionsForEvent(Object subscriber, String eventType) {
    List<CallbackSubscription> subscriptions = subscriptionsByEvent.get(eventType);
    if (subscriptions != null) {
      int size = subscriptions.size();
      // After a removal, i and size step back so the element shifted into slot i is checked: for
      // A, B, A, removing A keeps B and still removes the second A.
      for (int i = 0; i < size; i++) {
        CallbackSubscription subscription = subscriptions.get(i);
        if (subscription.subscriber == subscriber) {
          subscription.active = false;
          subscriptions.remove(i);
          i--;
          size--;
        }
      }
    }
  }

  private EventBus2() {
    subscriptionsByEvent = new HashMap<>();
    eventsBySubscriber = new HashMap<>();
  }


  final static class PostingState {
    CallbackSubscription subscription;
    InvocationInfo event;
    boolean isMainThread;
    final List<InvocationInfo> eventQueue = new ArrayList<InvocationInfo>();

    boolean canceled;
    boolean isPosting;

    PostingState() {
    }
  }


  private static final class ProxyHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Object methods such as toString and hashCode run on the handler itself instead of being
      // posted.
      if (method.getDeclaringClass() == Object.class) {
        return method.invoke(this, args);
      }
      // Every other call is posted on the calling thread, and the proxy returns null.
      getDefault().post(InvocationInfo.create(method, args));
      return null;
    }
  }
}
