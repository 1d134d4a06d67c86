/*
 * A pooled queue node carrying an event, an optional payload and a subscription, plus the next
 * link that CallbackQueue chains through. obtain takes the most recently recycled node or
 * allocates a new one, and recycle clears a node and returns it to a shared pool capped at 10000
 * entries.
 */
package com.zaltatro.coolshot.framework.callback;

import java.util.ArrayList;
import java.util.List;

final class PendingCallback {
    private final static List<PendingCallback> pool = new ArrayList<>();
    /** 用来启动的事件 */
    InvocationInfo  event;
    /** 事件数据 */
    Object          payload;
    PendingCallback next;
    CallbackSubscription subscription;

    private PendingCallback(InvocationInfo event, CallbackSubscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    static PendingCallback obtain(CallbackSubscription subscription, InvocationInfo event) {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                PendingCallback pendingPost = pool.remove(size - 1);
                pendingPost.event = event;
                pendingPost.payload = null;
                pendingPost.subscription = subscription;
                pendingPost.next = null;
                return pendingPost;
            }
        }
        return new PendingCallback(event, subscription);
    }

    /**
     * Clearing every reference first keeps pooled nodes from holding events and subscribers alive;
     * once the pool holds 10000 nodes, any further ones are left to the garbage collector.
     */
    static void recycle(PendingCallback pendingPost) {
        pendingPost.event = null;
        pendingPost.payload = null;
        pendingPost.subscription = null;
        pendingPost.next = null;
        synchronized (pool) {
            // Don't let the pool grow indefinitely
            if (pool.size() < 10000) {
                pool.add(pendingPost);
            }
        }
    }
}
