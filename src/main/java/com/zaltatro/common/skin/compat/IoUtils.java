/*
 * Static stream helpers: closing a possibly null resource without letting its exceptions escape,
 * and copying every byte from an input stream to an output stream through a fixed-size buffer.
 */
package com.zaltatro.common.skin.compat;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    public IoUtils() {
    }

    /**
     * Closes 'closeable', ignoring any exceptions. Does nothing
     * if 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any Throwable thrown by close, errors included, is swallowed.
                closeable.close();
            } catch (Throwable rethrown) {
            }
        }
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        copy(is, os, 8192);
    }

    public static void copy(InputStream is, OutputStream os, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = is.read(buffer)) != -1) os.write(buffer, 0, n);
        os.flush();
    }
}
