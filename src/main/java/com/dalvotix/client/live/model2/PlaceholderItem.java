/*
 * An empty class that declares no fields, constructors or methods of its own.
 */
package com.dalvotix.client.live.model2;

public class PlaceholderItem {
}
