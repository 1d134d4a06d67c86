/*
 * Converts a non-negative int into Chinese numeral text by splitting it into four-digit sections
 * from the lowest up. convertSection spells each section with DIGITS and DIGIT_UNITS. toChinese
 * joins the sections with SECTION_UNITS and inserts DIGITS[0] where zeros separate them.
 */
package com.dalvotix.client.videorecord.utils;

import com.dalvotix.client.videorecord.util.ChineseNumerals;

/*
 * 将数字转换成相应的汉字数字
 */
public class NumberToChinese {
    /*
     * 将数字转换成相应的汉字数字
     */
    public String toChinese(int number) {
        // Zero is handled here because the loop below never runs for it; a negative number also
        // skips the loop and yields an empty string.
        if (number == 0) return "零";
        String result = new String();
        String chinese = new String();
        String unit = new String();
        boolean lessTenThousands = false;   //低一节是否在1到999之间(为了判断0应该加在什么地方)
        int unitCounter = 0;     //表示单位
        while (number > 0) {
            int section = number % 10000;
            if (lessTenThousands)
                result = ChineseNumerals.DIGITS[0] + result; //低一节在1到999之间时，需要补零(如10500)
            chinese = convertSection(section, chinese);
            // 整个部分加单位
            if (section != 0) {
                unit = ChineseNumerals.SECTION_UNITS[unitCounter];
                result = chinese + unit + result;
            } else {
                if (!lessTenThousands && !result.isEmpty())
                    result = ChineseNumerals.DIGITS[0] + result; //本节为0且低一节不小于1000时，也需要补零(如100001000)
                unit = ChineseNumerals.SECTION_UNITS[0];
                result = unit + chinese + result;
            }
            // 本节在1到999之间时，高一节后面要补零
            lessTenThousands = (section < 1000 && section > 0);
            number = number / 10000;
            unitCounter++;
            chinese = "";
        }
        return result;
    }

    /*
     * 将数字转换成相应的汉字数字(仅限于1-9999之间)
     */
    public String convertSection(int number, String chinese) {
        String splitFlag = new String(),
                unit = new String();
        int tmp,
                unitCounter = 0;
        // Starting true means trailing zeros add nothing; after a nonzero digit, a run of zeros
        // adds one DIGITS[0], so 1005 gives DIGITS[1] DIGIT_UNITS[3] DIGITS[0] DIGITS[5]
        // DIGIT_UNITS[0].
        boolean zeroBehindExists = true;

        while (number > 0) {
            tmp = number % 10;
            if (tmp == 0) {
                if (!zeroBehindExists) {
                    zeroBehindExists = true;
                    chinese = ChineseNumerals.DIGITS[0] + chinese;
                }
            } else {
                zeroBehindExists = false;
                splitFlag = ChineseNumerals.DIGITS[tmp];
                unit = ChineseNumerals.DIGIT_UNITS[unitCounter];
                chinese = splitFlag + unit + chinese;
            }
            unitCounter++;
            number = number / 10;
        }
        return chinese;
    }
}
