/*
 * Converts hex text to bytes two characters at a time, ignoring case. Null or shorter-than-two
 * input gives an empty array, an odd trailing character is dropped ("0aF" gives one byte 0x0A),
 * and a non-hex pair makes Integer.parseInt throw NumberFormatException.
 */
package com.zaltatro.common.dfid.utils;

public class HexUtils {
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString != null && hexString.length() >= 2) {
            hexString = hexString.toLowerCase();
            int len = hexString.length() / 2;
            byte[] d = new byte[len];

            for(int i = 0; i < len; ++i) {
                d[i] = (byte)(Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 255);
            }

            return d;
        } else {
            return new byte[0];
        }
    }
}
