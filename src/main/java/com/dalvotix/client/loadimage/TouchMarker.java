/*
 * An empty interface that declares no methods for implementers to provide.
 */
package com.dalvotix.client.loadimage;

public interface TouchMarker
{
}
