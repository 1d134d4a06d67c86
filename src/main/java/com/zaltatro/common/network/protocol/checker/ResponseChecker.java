package com.zaltatro.common.network.protocol.checker;

/**
 * Checks that a response body is of the expected kind.
 */
public interface ResponseChecker {

    int TYPE_DEFAULT = 0;
    int TYPE_STRING = 1;
    int TYPE_JSON = 2;
    int TYPE_BINARY = 3;

    boolean check(byte[] responseData);

    int getType();
}
