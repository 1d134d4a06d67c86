/*
 * Walks the line one code point at a time and builds each word in a buffer. The buffer is closed
 * when an ideograph arrives, or when a letter or digit follows whitespace or punctuation.
 * Surrogate pairs are read as single characters, so a character outside the basic plane is never
 * split.
 */
package com.zaltatro.framework.lyric4.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一行歌词拆成逐字显示的“词”：中日韩等文字每个字一个词，连续的字母或数字（如英文单词）
 * 合成一个词，空白和标点附在前一个词后面。
 */
public class SplitLyricStringUtils {

    public static String[] splitLyricString(String line) {
        if (line == null || line.length() == 0) {
            // Null or empty input gives one empty word rather than an empty array.
            return new String[]{""};
        }
        List<String> words = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        int i = 0;
        while (i < line.length()) {
            // codePointAt together with charCount keeps a surrogate pair together as one
            // character.
            int cp = line.codePointAt(i);
            int len = Character.charCount(cp);
            String ch = line.substring(i, i + len);
            // Characters in the listed ideographic blocks also count as letters, so they are
            // excluded here and handled by the next branch.
            if (Character.isLetterOrDigit(cp) && !isIdeographic(cp)) {
                // a letter/digit continues a latin word, unless the current word already ended
                if (current.length() > 0 && !endsWithLetterOrDigit(current)) {
                    // Example: "hi, you" gives "hi, " and then "you", because the "y" follows a
                    // space. Leading punctuation becomes a word of its own: "(hi" gives "(" and
                    // "hi".
                    words.add(current.toString());
                    current.setLength(0);
                }
                current.append(ch);
            } else if (isIdeographic(cp)) {
                // Every ideograph starts its own word: "我爱you" gives "我", "爱" and "you".
                if (current.length() > 0) {
                    words.add(current.toString());
                    current.setLength(0);
                }
                current.append(ch);
            } else {
                // whitespace and punctuation stay with the preceding word
                current.append(ch);
            }
            i += len;
        }
        if (current.length() > 0) {
            words.add(current.toString());
        }
        return words.toArray(new String[words.size()]);
    }

    /**
     * Only called when the buffer is non-empty, so codePointBefore at its end always has a
     * character to read.
     */
    private static boolean endsWithLetterOrDigit(CharSequence s) {
        int cp = Character.codePointBefore(s.toString(), s.length());
        return Character.isLetterOrDigit(cp) && !isIdeographic(cp);
    }

    /**
     * Kana and Hangul syllables also count as ideographic, so each of them becomes its own word,
     * like a Chinese character.
     */
    private static boolean isIdeographic(int cp) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }
}
