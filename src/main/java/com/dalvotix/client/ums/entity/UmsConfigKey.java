package com.dalvotix.client.ums.entity;

/**
 * The configuration key an event is counted under (the event types are such keys);
 * UmsReporter.reportEventConfigKey takes it and sends the event by id and page only.
 */
public interface UmsConfigKey {
}
