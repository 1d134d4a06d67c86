/*
 * Carries one public checked flag that the constructor assigns, and the class also implements
 * SerializableMarker.
 */
package com.dalvotix.client.myhome.event;

import com.dalvotix.client.activity.SerializableMarker;

public class PopularListenEvent implements SerializableMarker{
    public boolean isChecked;

    public PopularListenEvent(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
