package com.dalvotix.client.find.release.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Tells whether a user name can't be @-mentioned: a name holding "@", "#" or a line break or tab
 * (or an empty name) would be cut short or read as a topic. Plain spaces pass: the pickers take
 * them out of the name before it is mentioned (UserSelectAdapter, ChooseUserActivity).
 */
public class AtUserNameChecker {
    private static final Pattern ILLEGAL = Pattern.compile("[\\t\\n\\x0B\\f\\r@#]");

    public static boolean containsIllegalChars(String name) {
        return TextUtils.isEmpty(name) || ILLEGAL.matcher(name).find();
    }
}
