package com.dalvotix.client.live.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random ids for log and verification links.
 */
public class LogWriter {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();

    /** length characters of lowercase letters and digits, e.g. "k3x09qaz" for 8. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
