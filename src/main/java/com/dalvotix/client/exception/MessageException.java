/*
 * Checked exception carrying a message, also kept in its own private field.
 */
package com.dalvotix.client.exception;

public class MessageException extends Exception {

    private final String message;

    public MessageException(String message) {
        super(message);
        this.message = message;
    }
}
