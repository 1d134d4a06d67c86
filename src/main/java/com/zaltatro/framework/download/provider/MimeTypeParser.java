package com.zaltatro.framework.download.provider;

import java.util.Locale;

/**
 * 解析 Content-Type 头
 */
public class MimeTypeParser {

    /**
     * 取出 MIME 类型（去掉 ";" 后的参数、首尾空白，转小写），如 "Audio/MPEG; charset=x" 为 "audio/mpeg"；
     * null 返回空串
     */
    public static String parse(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semicolon = contentType.indexOf(';');
        String type = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
        return type.trim().toLowerCase(Locale.US);
    }
}
