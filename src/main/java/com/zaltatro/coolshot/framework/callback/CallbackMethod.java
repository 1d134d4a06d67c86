/*
 * Describes one reflected callback method together with its event type, thread mode, priority and
 * sticky flag. Two instances are equal when their signatures match, where a signature is built
 * lazily from the declaring class, the method name and the event type name, so thread mode,
 * priority and sticky play no part in equality.
 */
package com.zaltatro.coolshot.framework.callback;

import java.lang.reflect.Method;

public class CallbackMethod {
    final Method method;
    /**
     * Used for efficient comparison
     */
    String      signature;
    /**
     * 回调的执行线程模式
     */
    final ThreadMode threadMode;
    /**
     * 回调的参数类型
     */
    final Class<?>   eventType;
    /**
     * 优先级
     */
    final int        priority;
    final boolean    sticky;

    public CallbackMethod(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof CallbackMethod) {
            // 直接判断方法和参数是否一样 即签名
            buildSignature();
            CallbackMethod otherSubscriberMethod = (CallbackMethod) other;
            otherSubscriberMethod.buildSignature();
            return signature.equals(otherSubscriberMethod.signature);
        } else {
            return false;
        }
    }

    /**
     * Builds the signature once and caches it; the method is synchronized so that concurrent
     * equals calls build it only once. For a method onEvent declared in a.B that takes a String,
     * the result is "a.B#onEvent(java.lang.String".
     */
    private synchronized void buildSignature() {
        if (signature == null) {
            StringBuilder builder = new StringBuilder(64);
            // 声明类名
            builder.append(method.getDeclaringClass().getName());
            builder.append('#').append(method.getName());
            // 参数类型
            builder.append('(').append(eventType.getName());
            signature = builder.toString();
        }
    }

    @Override
    public int hashCode() {
        return method.hashCode();
    }

}
