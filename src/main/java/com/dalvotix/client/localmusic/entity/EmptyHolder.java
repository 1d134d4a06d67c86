/*
 * Declares an empty class with no fields or behaviour.
 */
package com.dalvotix.client.localmusic.entity;

public class EmptyHolder {
}
