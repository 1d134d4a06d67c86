/*
 * Checked exception that only passes its message to the superclass.
 */
package com.dalvotix.client.exception;

public class PlainException extends Exception {
    public PlainException(String msg) {
        super(msg);
    }
}
