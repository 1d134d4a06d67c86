package com.dalvotix.client.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * 自定义过滤器，继承于InputFilter
 *      需求：限制中英混杂内容的输入字数统一 8的是4个汉字或8个英文字符
 */

public class LocalLengthInputFilter implements InputFilter {

    /** 最大限制字数 */
    private final int max_length;

    public LocalLengthInputFilter(int maxLength) {
        this.max_length = maxLength;
    }

    /**
     * Returning "" rejects the typed text. This method never returns null, so InputFilter's
     * keep-as-is result is not used. dest is measured without the selection being
     * replaced.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        int destlen = StringUtil.getByteLength(dest)
                - StringUtil.getByteLength(dest.subSequence(dstart, dend));
        // 如果输入框已经超出限制长度,则返回空
        if (destlen >= max_length || TextUtils.isEmpty(source)) {
            return "";
        }
        // 根据剩余可输入字符数,计算SequencePoint
        int maxpoint = getSubSeqPoint(source, max_length - destlen);
        // 返回可输入的字符串
        return (maxpoint > 0 && maxpoint <= source.length()) ? source
                .subSequence(0, maxpoint) : "";
    }

    /**
     * RemainingLength为0,返回i+1（包含当前字符）
     * RemainingLength为负数,且最后一个字符为汉字,返回i（不包含当前字符）
     * RemainingLength为负数,且最后一个字符不是汉字,返回i+1
     * 未用完剩余长度时返回sequence的长度
     *
     * @param sequence 当前String
     * @param surplus  剩余可输入字符数
     * @return 可保留的字符数
     */
    public int getSubSeqPoint(CharSequence sequence, int surplus) {
        // Chinese characters cost 2, others 1. Example with surplus 3: "ab中" keeps 2 chars because
        // 中 would overshoot; "a中b" also keeps 2 because 中 lands exactly on 0.
        int RemainingLength = surplus;
        int i = 0;

        boolean ischi = false;
        for (; i < sequence.length(); i++) {
            ischi = StringUtil.isChinese(sequence.charAt(i));
            if (ischi) {
                RemainingLength -= 2;//汉字计两个长度
            } else {
                RemainingLength--;
            }
            if (RemainingLength <= 0) {
                break;
            }
        }
        //最后一位（一个或两个字符）全部使用
        // 所以要在加一位的基础上输出
        if(RemainingLength <= 0 && (RemainingLength >= 0 || !ischi)){
            return i+1;
        }

        return i;
    }
}
