package com.dalvotix.client.find.release.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Tells whether a user name can't be @-mentioned: a mention runs from "@" to the next blank, "@"
 * or "#", so a name holding one of those (or an empty name) would be cut short or read as a topic.
 */
public class AtUserNameChecker {
    private static final Pattern ILLEGAL = Pattern.compile("[\\s@#]");

    public static boolean containsIllegalChars(String name) {
        return TextUtils.isEmpty(name) || ILLEGAL.matcher(name).find();
    }
}
