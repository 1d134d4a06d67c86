package com.zaltatro.svcommon.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads one chunk of a file for upload.
 */
public class FlingHelper {

    /**
     * Reads up to length bytes from offset. The array is shorter when the file ends first.
     */
    public static byte[] readBytes(RandomAccessFile file, long offset, int length) throws IOException {
        long remaining = file.length() - offset;
        int size = (int) Math.max(0, Math.min(length, remaining));
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return bytes;
    }
}
