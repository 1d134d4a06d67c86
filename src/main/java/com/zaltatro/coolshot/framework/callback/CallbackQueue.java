/*
 * A thread-safe FIFO of PendingCallback nodes, linked through their next field, with head and tail
 * guarded by the instance monitor; producers enqueue, and consumers poll or wait a bounded time
 * for an item.
 */
package com.zaltatro.coolshot.framework.callback;

/**
 * post存储顺序：
 * 使用 CallbackQueue 来存储 post 的内容，入队和出队顺序按照队列标准
 */
final class CallbackQueue {
    private PendingCallback head;
    private PendingCallback tail;

    synchronized void enqueue(PendingCallback pendingPost) {
        if (pendingPost == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        // Head and tail are either both null or both set, so a head without a tail breaks that
        // invariant and is rejected below.
        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else if (head == null) {
            head = tail = pendingPost;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    synchronized PendingCallback poll() {
        PendingCallback pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
        }
        return pendingPost;
    }

    /**
     * Waits only when the queue is empty, and at most the given time; after a timeout poll returns
     * null, and a value of 0 waits until enqueue calls notifyAll.
     */
    synchronized PendingCallback pollWithTimeout(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            wait(maxMillisToWait);
        }
        return poll();
    }
}
