/*
 * Uses a strict decoder rather than new String(...), because newDecoder() reports malformed input
 * by default. An invalid byte sequence therefore throws and the body is rejected, instead of being
 * replaced with U+FFFD.
 */
package com.zaltatro.common.network.protocol.checker;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Accepts a non-empty body that is valid UTF-8 text.
 */
public class StringResponseChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] responseData) {
        if (responseData == null || responseData.length == 0) {
            return false;
        }
        try {
            Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(responseData));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    @Override
    public int getType() {
        return TYPE_STRING;
    }
}
