package com.dalvotix.client.exception;

/**
 * The server's answer was empty, failed or could not be parsed. A TaggedException, so handlers
 * of tagged request failures see it too.
 */
public class ServerException extends TaggedException {

    public ServerException(String message) {
        super(message);
    }
}
