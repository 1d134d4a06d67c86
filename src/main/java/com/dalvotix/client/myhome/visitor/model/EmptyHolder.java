package com.dalvotix.client.myhome.visitor.model;

/**
 * Has no fields or methods, so an instance carries only its type.
 */
public class EmptyHolder {
}
