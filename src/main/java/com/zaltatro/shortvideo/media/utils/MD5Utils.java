/*
 * Computes MD5 digests of either a string's UTF-8 bytes or a file's contents. Both paths hand the
 * raw digest bytes to toHex for the text form.
 */
package com.zaltatro.shortvideo.media.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 digests as 32 lowercase hex digits; null when the input cannot be read. */
public class MD5Utils {

    public static String getMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMd5(File file) {
        // Directories and missing paths return null before any digest work starts.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is streamed in 8 KB chunks, so a large file is never held in memory whole;
            // update takes only the len bytes actually read in each pass.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on success and on failure alike. A close error is swallowed
            // because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff rather than
            // a negative number. %02x pads values below 16, so 10 becomes 0a.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
