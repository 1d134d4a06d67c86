/*
 * Spells a non-negative int with the digit, place and section characters held in ChineseNumerals,
 * four decimal digits at a time from the low end. convertSection renders each four-digit group,
 * and toChineseNumber joins the groups, their section units and the zero markers between them.
 */
package com.dalvotix.client.videorecord.util;

/**
 * 数字转换为中文
 */
public class NumberToChinese {
    /**
     * 数字 转换为 中文
     * @param n 数字
     * @return String 中文字符串
     */
    public String toChineseNumber(int n) {
        String chineseNumber;
        // Zero is handled on its own because the loop only runs while n > 0; a negative n also
        // skips the loop and gives an empty string.
        if (n == 0) {
            chineseNumber = "零";
        } else {
            chineseNumber = new String();
            String m = new String();
            new String();
            int need_zero = 0;
            int section_pos = 0;

            // 每四位为一节，从低位到高位处理
            while (n > 0) {
                int pos = n % 10000;
                if (need_zero != 0) chineseNumber = ChineseNumerals.DIGITS[0] + chineseNumber;
                String section = convertSection(pos, m);
                // A zero section between a higher section and a lower one of 1000 or more also
                // needs DIGITS[0], e.g. 100001000.
                if (pos == 0 && need_zero == 0 && !chineseNumber.isEmpty()) chineseNumber = ChineseNumerals.DIGITS[0] + chineseNumber;
                chineseNumber = (pos != 0 ? section + ChineseNumerals.SECTION_UNITS[section_pos] : ChineseNumerals.SECTION_UNITS[0] + section) + chineseNumber;

                m = "";
                // A section of 1 to 999 has an empty thousands place, so the next higher section
                // prepends DIGITS[0]. For 10001 the result is DIGITS[1]DIGIT_UNITS[0]
                // SECTION_UNITS[1] DIGITS[0] DIGITS[1]DIGIT_UNITS[0] SECTION_UNITS[0].
                need_zero = (pos < 1000 && pos > 0) ? 1 : 0;
                n = n / 10000;
                section_pos++;
            }
        }
        return chineseNumber;
    }


    // 把一个 0至9999 之间的整数转换为汉字的字符串并加在前缀之前，如果是 0 则返回前缀

    public String convertSection(int n, String chineseNumber) {
        String c = new String();
        int unit_pos = 0;
        int zero = 1;

        while (n > 0) {
            int v = n % 10;
            // Trailing zeros are dropped because zero starts at 1, and a run of zeros adds one
            // DIGITS[0] only after a nonzero lower digit: 1005 gives DIGITS[1]DIGIT_UNITS[3]
            // DIGITS[0] DIGITS[5]DIGIT_UNITS[0].
            if (v == 0) {
                if (zero == 0) {
                    zero = 1;
                    chineseNumber = ChineseNumerals.DIGITS[v] + chineseNumber;
                }
            } else {
                zero = 0;
                c = ChineseNumerals.DIGITS[v] + ChineseNumerals.DIGIT_UNITS[unit_pos];
                chineseNumber = c + chineseNumber;
            }
            unit_pos++;
            n /= 10;
        }
        return chineseNumber;
    }
}
