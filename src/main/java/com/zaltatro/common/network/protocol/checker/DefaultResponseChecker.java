/*
 * check returns true for every input, including null or empty, and getType reports TYPE_DEFAULT
 * (0).
 */
package com.zaltatro.common.network.protocol.checker;

/**
 * Accepts any response.
 */
public class DefaultResponseChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] responseData) {
        return true;
    }

    @Override
    public int getType() {
        return TYPE_DEFAULT;
    }
}
