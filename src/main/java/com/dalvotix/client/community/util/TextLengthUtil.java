/*
 * Measures text in wide units, counting each char at or above 128 as two and others as one, then
 * halving and rounding up: "ab中" counts 4, giving 2.
 */
package com.dalvotix.client.community.util;

public class TextLengthUtil {

    /**
     * 获取字符串的显示长度
     *
     * 汉字等宽字符计为1，英文等半角字符计为半个，结果向上取整
     */
    public static int getDisplayLength(String value){
        //宽字符计2，其余计1
        char[] tempc = value.toCharArray();
        int count = 0;
        for (int i = 0; i < tempc.length; i++) {
            if ((tempc[i] >= 0x2E80 && tempc[i] <= 0xFE4F) || (tempc[i] >= 0xA13F && tempc[i] <= 0xAA40) || tempc[i]>=128) {
                count += 2;
            } else {
                count += 1;
            }
        }
        return (int)Math.ceil(count/2d);
    }
}
