/*
 * Static final booleans, so checks on them fold away at compile time.
 */
package com.zaltatro.framework.download.provider;

/**
 * 下载模块的日志开关（详细 / 更详细），默认关闭
 */
public class Constants {
    public static final boolean LOGV = false;
    public static final boolean LOGVV = false;
}
