package com.dalvotix.client.videorecord.util;

/**
 * The characters NumberToChinese builds numbers from: the digits 0-9, the units within a
 * four-digit section (十, 百, 千) and the section units (万, 亿, 万亿).
 */
public class ChineseNumerals {
    public static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    public static final String[] DIGIT_UNITS = {"", "十", "百", "千"};
    public static final String[] SECTION_UNITS = {"", "万", "亿", "万亿"};
}
