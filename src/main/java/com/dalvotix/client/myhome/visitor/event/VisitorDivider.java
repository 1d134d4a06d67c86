/*
 * Declares no fields or methods, so instances differ only by class.
 */
package com.dalvotix.client.myhome.visitor.event;

public class VisitorDivider {
}
