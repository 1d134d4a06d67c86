/*
 * Queues pending callbacks and drains them on the looper's thread. enqueue sends a handler message
 * only when no drain is pending, which handlerActive tracks under this object's lock.
 * handleMessage empties the queue until it runs dry or its time budget is spent; in that case it
 * sends itself another message and gives the looper back.
 */
package com.zaltatro.coolshot.framework.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 用于主线程回调
 */
final class HandlerPoster extends Handler {
  private final CallbackQueue queue;

  /**
   * 一次在 handler 中，分发事件的最长时间
   */
  private final int maxMillisInsideHandler;
  /**
   * handler 是否已经被激活
   */
  private boolean handlerActive;

  HandlerPoster(Looper looper, int maxMillisInsideHandler) {
    super(looper);
    this.maxMillisInsideHandler = maxMillisInsideHandler;
    queue = new CallbackQueue();
  }

  /**
   * 向队列中添加事件并且激活 handler
   */
  void enqueue(CallbackSubscription subscription, InvocationInfo event) {
    PendingCallback pendingPost = PendingCallback.obtain(subscription, event);
    synchronized (this) {
      // 队列入队
      queue.enqueue(pendingPost);
      if (!handlerActive) {
        handlerActive = true;
        // sendMessage 不会阻塞
        if (!sendMessage(obtainMessage())) {
          throw new EventBusException("Could not send handler message");
        }
      }
    }
  }

  /**
   * 会循环检查队列中的事件，然后进行分发，同时设置一个分发的时间窗
   * 如果时间窗到了，事件还未分发完，则继续发送 handler 消息 然后再次进行消费
   */
  @Override
  public void handleMessage(Message msg) {
    boolean rescheduled = false;
    try {
      // The budget counts from the start of this message: with a budget of 10 ms, dispatches
      // reaching 12 ms end this pass and queue another.
      long started = SystemClock.uptimeMillis();
      while (true) {
        PendingCallback pendingPost = queue.poll();
        if (pendingPost == null) {
          // 上面未出队，再次出队
          synchronized (this) {
            pendingPost = queue.poll();
            if (pendingPost == null) {
              handlerActive = false;
              return;
            }
          }
        }
        EventBusConfig.getDefault().dispatchPending(pendingPost);
        // 如果超过了时间，重新在 handler 中发送一次消息
        long timeInMethod = SystemClock.uptimeMillis() - started;
        if (timeInMethod >= maxMillisInsideHandler) {
          if (!sendMessage(obtainMessage())) {
            throw new EventBusException("Could not send handler message");
          }
          // handlerActive stays true through the finally below, so enqueue does not send a
          // duplicate message.
          rescheduled = true;
          return;
        }
      }
    } finally {
      handlerActive = rescheduled;
    }
  }
}
