package com.dalvotix.client.live;

/**
 * The live room's errors as its socket reports them.
 */
public class ErrorReporter {

    /** e1: the room's state must be read again; e2: the socket timed out. */
    public enum ErrorCode {
        e1,
        e2
    }
}
