package com.zaltatro.api.env;

/**
 * The host app's event bus as the short-video module uses it.
 */
public interface ISvEventBus {

    void eventBusRegister(Object subscriber);

    void eventBusPost(Object event);

    void eventBusUnregister(Object subscriber);

    boolean isEventBusRegistered(Object subscriber);
}
