/*
 * Declares an empty class with no fields, so only its type matters.
 */
package com.dalvotix.client.myhome.entity;

public class NotifyPropsEvent {
}
