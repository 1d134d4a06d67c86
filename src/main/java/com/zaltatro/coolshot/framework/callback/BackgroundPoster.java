/*
 * Delivers queued callbacks on one executor task at a time. The executed flag, set and cleared
 * under this object's lock, keeps a second task from starting while one is draining the queue.
 */
package com.zaltatro.coolshot.framework.callback;

import android.util.Log;

/**
 * 用于子线程回调
 */
final class BackgroundPoster implements Runnable{

  private final CallbackQueue queue;

  private volatile boolean executed;

  public BackgroundPoster(){
    queue = new CallbackQueue();
  }

  /**
   * 进行入队操作，同时提交任务，必须保证只有一个task在线程池中执行，避免重复开启任务
   */
  public void enqueue(CallbackSubscription subscription , InvocationInfo event){
    PendingCallback pendingPost = PendingCallback.obtain(subscription, event);
    synchronized (this) {
      queue.enqueue(pendingPost);
      if (!executed) {
        executed = true;
        EventBusConfig.getDefault().getExecutor().execute(this);
      }
    }
  }

  /**
   * 启动 task 之后，会一直从队列中取出事件进行分发，
   * 取出事件失败时，会睡眠 1 秒的时间，尝试唤醒之后，如果还是取不到事件，将退出 task
   */
  @Override
  public void run() {

    // Set only when the task ends through the empty-queue path, where executed was already cleared
    // under the lock.
    boolean released = false;
    try {
      while (true){
        PendingCallback pendingPost = queue.pollWithTimeout(1000);
        if (pendingPost == null) {
          synchronized (this) {
            // 尝试再次从队列中取出，由于在同一个锁里，所以即使此时队列有新事件，也能保证线程安全性
            pendingPost = queue.poll();
            if (pendingPost == null) {
              executed = false;
              released = true;
              return;
            }
          }
        }
        EventBusConfig.getDefault().dispatchPending(pendingPost);
      }
    } catch (InterruptedException e) {
      Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
    } finally {
      // After an interruption or an exception from dispatchPending, the flag is cleared here, so
      // the next enqueue submits a fresh task.
      if (!released) {
        executed = false;
      }
    }
  }
}
