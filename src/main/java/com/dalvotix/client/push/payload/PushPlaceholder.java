/*
 * Empty class with no fields or methods, so its instances carry only their type.
 */
package com.dalvotix.client.push.payload;

public class PushPlaceholder {
}
