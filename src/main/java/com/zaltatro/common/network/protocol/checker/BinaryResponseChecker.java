/*
 * Rejects only a null or zero-length body; the bytes themselves are not inspected, and the
 * reported type is TYPE_BINARY (3).
 */
package com.zaltatro.common.network.protocol.checker;

/**
 * Accepts any non-empty body.
 */
public class BinaryResponseChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] responseData) {
        return responseData != null && responseData.length > 0;
    }

    @Override
    public int getType() {
        return TYPE_BINARY;
    }
}
