/*
 * Shared regex matching for the rich-text rules: a subclass supplies getPattern, a caller stores
 * the text with setText, and the query methods then search that stored text. Each query recompiles
 * the pattern and rescans the text, and every one returns "", false or -1 when the text is empty
 * or null.
 */
package com.dalvotix.client.find.release.richmodule.item;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于正则匹配的富文本项基础类
 */

public abstract class RichItemBase implements RichItem {

    /**
     * Holds the text given to the last setText call; every query reads it, so one instance must
     * not serve two texts at the same time.
     */
    private String text;

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean hasItem() {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            // The pattern is compiled again on every call, so getPattern may return a different
            // expression over time.
            Pattern pattern = Pattern.compile(getPattern());
            Matcher matcher = pattern.matcher(text);
            boolean isFind = matcher.find();
            KGLog.d("containsRichItem  isFind  :" + isFind);
            if (isFind) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public String findFirst() {
        String match = "";
        if (TextUtils.isEmpty(text)) {
            return match;
        } else {
            Pattern pattern = Pattern.compile(getPattern());
            Matcher matcher = pattern.matcher(text);
            // Only the leftmost match is kept; if none is found the method returns "".
            if (matcher.find()) {
                match = matcher.group();
            }

            return match;
        }
    }

    @Override
    public int firstIndex() {
        int index = -1;

        if (!TextUtils.isEmpty(text)) {
            String firstStr = findFirst();

            if (!TextUtils.isEmpty(firstStr)) {
                // Gives the position of the first occurrence of the matched string; -1 when
                // nothing matched.
                index = text.indexOf(firstStr);
            }
        }
        return index;
    }

    @Override
    public String findLast() {
        String match = "";
        if (TextUtils.isEmpty(text)) {
            return match;
        } else {
            Pattern pattern = Pattern.compile(getPattern());
            Matcher matcher = pattern.matcher(text);
            // Each find moves past the previous match, so after the loop match holds the last
            // non-overlapping match, or "" if none.
            while (matcher.find()) {
                match = matcher.group();
            }

            return match;
        }
    }

    @Override
    public int lastIndex() {
        int index = -1;
        if (!TextUtils.isEmpty(text)) {
            String firstStr = findLast();
            if (!TextUtils.isEmpty(firstStr)) {
                // Searches from the end for the last matched string; for text " #a#  #b# " with
                // the topic pattern this gives 5, the start of " #b# ".
                index = text.lastIndexOf(firstStr);
            }
        }
        return index;
    }

}
