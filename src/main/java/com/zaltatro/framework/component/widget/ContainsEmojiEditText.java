/*
 * Adds one extra input filter to a plain EditText, removing every char that isEmojiChar matches as
 * text is typed or pasted. Each constructor runs init after the superclass has applied its
 * attributes, so the filter is appended to whatever filters are already set.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入表情符号的输入框：表情字符（代理对和常见符号区）在输入时被过滤掉
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The existing filters are copied into an array one slot longer rather than replaced, so
        // filters set earlier, for example from XML attributes, stay in effect and run before this
        // one.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new EmojiExcludeFilter();
        setFilters(filters);
    }

    /**
     * 去掉输入中的表情字符
     */
    public static class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // sb stays null while nothing is dropped, and returning null tells the framework to
            // accept the source unchanged, spans included.
            StringBuilder sb = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmojiChar(c)) {
                    if (sb == null) {
                        // On the first dropped char the kept prefix start..i is copied, and each
                        // later kept char is appended; for source "aXb" with X a surrogate, sb
                        // becomes "a", then "ab" is returned.
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    sb.append(c);
                }
            }
            return sb == null ? null : sb.toString();
        }

        private static boolean isEmojiChar(char c) {
            // Each UTF-16 char is tested alone, so both halves of a surrogate pair match and any
            // character outside the basic plane is removed whole.
            return Character.isSurrogate(c)
                    || (c >= 0x2600 && c <= 0x27BF)
                    || (c >= 0x2B00 && c <= 0x2BFF)
                    || c == 0xFE0F || c == 0x200D;
        }
    }
}
