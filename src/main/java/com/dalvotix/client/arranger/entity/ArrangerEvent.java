/*
 * Empty marker that ArrangerSendActivity posts on the EventBus after a save or a publish.
 */
package com.dalvotix.client.arranger.entity;

public class ArrangerEvent {

}
