package com.dalvotix.client.exception;

/**
 * The server's answer was empty, failed or could not be parsed. Unchecked: some callers catch
 * it next to their other request failures, others let it go up.
 */
public class ServerException extends RuntimeException {

    public ServerException(String message) {
        super(message);
    }
}
