/*
 * Empty marker type; an instance carries no data, only its class.
 */
package com.dalvotix.client.videorecord.entity;

public class DynamicSendEvent {
}
