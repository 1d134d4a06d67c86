/*
 * Static helpers that read font metrics from a Paint for laying out lyric cells, join a row of
 * words into one string, and return shortened copies of arrays. Each metrics helper calls
 * getFontMetrics anew, so it reflects the paint's current text size.
 */
package com.zaltatro.framework.lyric2.render.cell;

import android.graphics.Paint;

/**
 * 歌词格子的度量和数组工具
 */
public class CellUtils {

    /** 字高：descent - ascent */
    public static float getWordHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // e.g. ascent -30 and descent 8 give a height of 38.
        return fm.descent - fm.ascent;
    }

    public static float getLeading(Paint paint) {
        return paint.getFontMetrics().leading;
    }

    public static float getBottom(Paint paint) {
        return paint.getFontMetrics().bottom;
    }

    public static float getDescent(Paint paint) {
        return paint.getFontMetrics().descent;
    }

    public static float getTop(Paint paint) {
        return paint.getFontMetrics().top;
    }

    /** 第 row 组的词连成一行文字；越界或为空时为空串 */
    public static String getRowString(String[][] words, int row) {
        if (words == null || row < 0 || row >= words.length || words[row] == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : words[row]) {
            // Null words are skipped, not appended as "null".
            if (word != null) {
                sb.append(word);
            }
        }
        return sb.toString();
    }

    /** 去掉数组末尾 count 个元素 */
    public static String[][] removeEndLength(String[][] array, int count) {
        // A count at or above the length gives an empty array; e.g. length 5 with count 1 copies
        // the first 4.
        int length = Math.max(0, array.length - count);
        String[][] result = new String[length][];
        // The copy is shallow: the result shares its inner arrays with the source.
        System.arraycopy(array, 0, result, 0, length);
        return result;
    }

    public static long[] removeEndLength(long[] array, int count) {
        int length = Math.max(0, array.length - count);
        long[] result = new long[length];
        System.arraycopy(array, 0, result, 0, length);
        return result;
    }

    public static long[][] removeEndLength(long[][] array, int count) {
        int length = Math.max(0, array.length - count);
        long[][] result = new long[length][];
        // Inner arrays are shared with the source, not copied.
        System.arraycopy(array, 0, result, 0, length);
        return result;
    }
}
