package com.zaltatro.framework.lyric;

/**
 * 歌词常量。magic 是 krc 文件内容逐字节异或用的 16 字节密钥；代码里没有给出它的值，
 * 这里是全 0（异或后内容不变），未加密的 krc 数据可以直接解析。
 */
public class LyricConstent {
    public static final byte[] magic = new byte[16];
}
