/*
 * Pairs a subscriber instance with one CallbackMethod and an active flag that starts true; two
 * subscriptions are equal only for the very same subscriber object and an equal method signature.
 */
package com.zaltatro.coolshot.framework.callback;

/**
 * 每个方法包含 订阅的方法 以及 订阅的类的一个实例
 */
final class CallbackSubscription {
    /**
     * 回调最终执行的类的实例
     */
    final Object         subscriber;
    /**
     * 回调的封装 详见{@link CallbackMethod} 包含参数类型 线程模式 优先级等信息
     */
    final CallbackMethod callbackMethod;
    /**
     * 订阅是否活跃，创建时为 true
     */
    volatile boolean     active;

    CallbackSubscription(Object subscriber, CallbackMethod callbackMethod) {
        this.subscriber =  subscriber;
        this.callbackMethod =  callbackMethod;
        active = true;
    }

    /** 订阅者为同一实例且回调方法签名一致时视为相等 */
    @Override
    public boolean equals(Object other) {
        if (other instanceof CallbackSubscription) {
            CallbackSubscription otherSubscription = (CallbackSubscription) other;
            return subscriber == otherSubscription.subscriber
                && callbackMethod.equals(otherSubscription.callbackMethod);
        } else {
            return false;
        }
    }

    /**
     * Reads the cached signature directly, so it is non-null only after the CallbackMethod has
     * built it during an equals call.
     */
    @Override
    public int hashCode() {
        return subscriber.hashCode() + callbackMethod.signature.hashCode();
    }
}
