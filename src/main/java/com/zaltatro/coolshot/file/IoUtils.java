package com.zaltatro.coolshot.file;

import java.io.Closeable;

/**
 * Closes streams without throwing.
 */
public class IoUtils {

    /**
     * Closes each non-null stream in turn. A failure to close one is ignored and the rest are still
     * closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
