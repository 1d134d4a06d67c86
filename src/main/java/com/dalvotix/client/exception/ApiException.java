package com.dalvotix.client.exception;

/**
 * A request reached the server but its answer could not be used (bad status or content type).
 * Unchecked, like ServerException.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
