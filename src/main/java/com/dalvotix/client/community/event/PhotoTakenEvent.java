/*
 * An empty class with no members, so only its type can carry meaning.
 */
package com.dalvotix.client.community.event;

public class PhotoTakenEvent {
}
