/*
 * Streams the file through the digest in 8 KB reads, so memory use stays the same for any file
 * size.
 */
package com.zaltatro.upload.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content, as 32 lower-case hex digits.
 */
public final class FileDigest {

    private FileDigest() {
    }

    public static String getFileDigest(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // A read may return fewer bytes than the buffer holds, so only the first n bytes are
            // fed in; -1 ends the loop.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // The mask turns the signed byte into 0 to 255, so byte -1 prints as "ff", and %02x
            // pads 0x0a to "0a", keeping two digits per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
