/*
 * Empty marker class with no fields or methods.
 */
package com.dalvotix.client.login.onekey.a;

public class OneKeyMarkerB {
}
