package com.zaltatro.common.krc;

import android.util.Base64;

import java.io.IOException;

/**
 * Turns the lyric download's content (the .krc file, Base64-encoded) back into the file's bytes.
 */
public final class KrcDecoder {

    private KrcDecoder() {
    }

    public static byte[] decode(String content) throws IOException {
        if (content == null) {
            throw new IOException("no krc content");
        }
        try {
            return Base64.decode(content, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("krc content is not Base64", e);
        }
    }
}
