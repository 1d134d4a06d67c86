/*
 * Strips characters not allowed in file names, then trims; e.g. " a:b?.mp3 " becomes "ab.mp3".
 */
package com.zaltatro.framework.component.utils;

/**
 * 文件名字符过滤
 */
public class CharacterFilter {

    /**
     * 去掉文件名中不允许的字符 \ / : * ? " < > | 及控制字符；null 返回空串
     */
    public static String FileNameFilter(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }
}
