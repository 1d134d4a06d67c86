/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 hex characters, uppercase from MD5
 * and lowercase from MD5S; the two methods otherwise follow the same steps and share no state.
 */
package com.dalvotix.client.util;

import java.security.MessageDigest;

public class MD5Util {
    public final static String MD5(String s) {
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            // The bytes come from the platform default charset, so non-ASCII text can hash
            // differently where that default differs.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, so the mask keeps only its
                // high nibble; byte 0xA3 writes 'A' here, then '3' below.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Any failure, including a null argument failing at getBytes, returns null instead of
            // throwing.
            e.printStackTrace();
            return null;
        }
    }
    public final static String MD5S(String pwd) {
        // 用来将字节转换成 16 进制表示的字符
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] strTemp = pwd.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // 把每一个字节用16进制来表示
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i]; // 取第i个字节
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高4位的数字转换
                // >>>:逻辑的右移，忽略符号位，空位都以0补齐
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低4位的数字转换
            }
            // 换后的结果转换为字符串
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
