/*
 * Empty marker event; when the voice editing screen receives one, it finishes.
 */
package com.dalvotix.client.vlog.eidtvideo;

import com.dalvotix.client.activity.SerializableMarker;

public class CloseEvent implements SerializableMarker {

}
