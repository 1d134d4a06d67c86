/*
 * Marker interface: implementing it makes a type Serializable without adding methods.
 */
package com.dalvotix.client.activity;

import java.io.Serializable;

public interface SerializableMarker extends Serializable {
}
