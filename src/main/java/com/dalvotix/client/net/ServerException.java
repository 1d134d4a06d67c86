package com.dalvotix.client.net;

/**
 * The server's answer was empty, failed or could not be parsed: the network layer's name for
 * com.dalvotix.client.exception.ServerException, so either is caught as the other.
 */
public class ServerException extends com.dalvotix.client.exception.ServerException {

    public ServerException(String message) {
        super(message);
    }
}
