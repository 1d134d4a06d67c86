/*
 * On each enqueue, queues one pending callback and submits one run to the configured executor;
 * that run polls one callback and passes it to dispatchPending.
 */
package com.zaltatro.coolshot.framework.callback;

/**
 * 用于异步线程回调
 */
class AsyncPoster implements Runnable {
  private final CallbackQueue queue;

  AsyncPoster(){
    queue = new CallbackQueue();
  }

  public void enqueue(CallbackSubscription subscription,InvocationInfo event){
    PendingCallback pendingCallback = PendingCallback.obtain(subscription, event);
    queue.enqueue(pendingCallback);
    EventBusConfig.getDefault().getExecutor().execute(this);
  }
  @Override
  public void run() {
    PendingCallback pendingCallback = queue.poll();
    if (pendingCallback == null) {
      // Runs and enqueues pair one to one, so an empty queue here is reported as an error.
      throw new IllegalStateException("No pending post available");
    }
    EventBusConfig.getDefault().dispatchPending(pendingCallback);
  }
}
