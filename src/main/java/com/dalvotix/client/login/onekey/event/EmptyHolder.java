/*
 * Declares a public class with no fields or methods of its own.
 */
package com.dalvotix.client.login.onekey.event;

public class EmptyHolder {
}
