/*
 * Declares an empty type with no fields or methods, so only its class carries meaning.
 */
package com.dalvotix.client.search.entity;

public class ToSearchEvent {
}
