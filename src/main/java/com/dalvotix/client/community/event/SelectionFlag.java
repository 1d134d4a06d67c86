/*
 * A single public boolean flag that starts false and is read or flipped directly.
 */
package com.dalvotix.client.community.event;

public class SelectionFlag {
    public boolean selected = false;
}
