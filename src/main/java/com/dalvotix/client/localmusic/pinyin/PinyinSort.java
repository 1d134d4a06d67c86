package com.dalvotix.client.localmusic.pinyin;

import com.dalvotix.client.uploads.ui.view.PinyinUtils;

/**
 * Sort letter of a song name's first character, stored as pySort and ordered on by the local
 * song queries.
 */
public class PinyinSort {
    /**
     * The first letter of the character's pinyin (or of the character itself) in upper case, and
     * "#" for anything that does not start with a Latin letter.
     */
    public static String getSortLetter(char c) {
        String py = PinyinUtils.toPinyin(String.valueOf(c));
        if (py.length() > 0 && ((py.charAt(0) >= 'a' && py.charAt(0) <= 'z') || (py.charAt(0) >= 'A' && py.charAt(0) <= 'Z'))) {
            return py.substring(0, 1).toUpperCase();
        }
        return "#";
    }
}
