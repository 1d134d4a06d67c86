package com.dalvotix.client.exception;

/**
 * A request reached the server but its answer could not be used (bad status or content type).
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
