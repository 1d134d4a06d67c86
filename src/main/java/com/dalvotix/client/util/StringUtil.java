package com.dalvotix.client.util;

import java.util.regex.Pattern;

/**
 * Text checks and conversions for input fields and server text.
 */
public class StringUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,20}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    /** Server content with its escaped signs (HTML entities) turned back into characters. */
    public static String changeSign(String text) {
        return ToolUtils.StrReplace(text);
    }

    /** Full-width letters, digits, signs and spaces as their half-width forms. */
    public static String fullWidthToHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** Length as Weibo counts it: a Chinese or other wide char is 1, two ASCII chars are 1. */
    public static int getSinaLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int halves = 0;
        for (int i = 0; i < text.length(); i++) {
            halves += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return (halves + 1) / 2;
    }

    /** Length in bytes where a Chinese char counts as 2. */
    public static int getByteLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += isChinese(text.charAt(i)) || text.charAt(i) >= 0x80 ? 2 : 1;
        }
        return count;
    }

    /** The text cut to at most maxBytes bytes (Chinese counting 2), with "..." when cut. */
    public static String getStringByByteLengthLimite(String text, int maxBytes) {
        if (text == null || getByteLength(text) <= maxBytes) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int len = c >= 0x80 ? 2 : 1;
            if (count + len > maxBytes) {
                break;
            }
            sb.append(c);
            count += len;
        }
        return sb.append("...").toString();
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** True when the text holds an emoji or other char outside the basic plane or symbols. */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                    || c == 0xFE0F || c == 0x200D) {
                return true;
            }
        }
        return false;
    }

    /** A real name in Chinese characters (2 to 20, with ·). */
    public static boolean patternCHN(String name) {
        return name != null && CHINESE_NAME.matcher(name.trim()).matches();
    }

    /** A 15 or 18 character identity card number. */
    public static boolean patternIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard.trim()).matches();
    }
}
