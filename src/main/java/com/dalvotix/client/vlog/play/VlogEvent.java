/*
 * An empty event type with no fields or behaviour.
 */
package com.dalvotix.client.vlog.play;

public class VlogEvent {
}
