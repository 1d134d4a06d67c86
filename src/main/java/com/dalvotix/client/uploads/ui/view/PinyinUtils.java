/*
 * Turns a string into lowercase, toneless pinyin through pinyin4j, with ü written as v. It
 * converts each character in the U+4E00–U+9FA5 range and copies every other character unchanged.
 */
package com.dalvotix.client.uploads.ui.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 中文转换成拼音的工具类
 */
public class PinyinUtils {
    public static String toPinyin(String s) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Null, empty and the literal text "null" all give "*". A blank string like "  " passes
        // this check and, after trim, returns "".
        if (s == null || s.length() <= 0 || "null".equals(s)) {
            return "*";
        }
        String py = "";
        char[] chars = s.trim().toCharArray();
        try {
            for (int i = 0; i < chars.length; i++) {
                if (Character.toString(chars[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {// 如果字符是中文,则将中文转为汉语拼音
                    String[] p = PinyinHelper.toHanyuPinyinStringArray(
                            chars[i], format);
                    // For a character with several readings only the first is kept; one that
                    // pinyin4j cannot convert is copied as is.
                    if (p != null && p.length > 0) // 有多音字，只取第一个发音
                        py += p[0];
                    else
                        py += Character.toString(chars[i]);
                } else {// 如果字符不是中文,则不转换
                    py += Character.toString(chars[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, the text built so far is returned.
            e.printStackTrace();
        }
        return py;
    }
}
