/*
 * Tells whether a file counts as one of a set of type markers. A marker equal to the MIME type
 * matches directly; otherwise the lowercased path must end with the marker.
 */
package com.zaltatro.materialselection.c;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Set;

public class SuffixMatcher {

    public static boolean matches(Set<String> fileSuffixList, String filePath, String mimeType) {
        // A null path never matches. An empty marker set also returns false.
        if (filePath == null) return false;
        boolean lowerPath = false;

        for (String suffix : fileSuffixList) {
            // An exact MIME match wins before any path check.
            if (suffix.equals(mimeType)) return true;
            if (!lowerPath) {
                // The path is lowercased once, in the US locale, on the first pass. Suffixes
                // therefore only match when written in lowercase.
                filePath = TextUtils.isEmpty(filePath) ? filePath : filePath.toLowerCase(Locale.US);
                lowerPath = true;
            }
            if (filePath.endsWith(suffix)) return true;
        }
        return false;
    }
}
