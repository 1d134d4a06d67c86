/*
 * A single method turns a resource locator string into a parsed LyricInfo.
 */
package com.zaltatro.framework.lyric.loader;

import com.zaltatro.framework.lyric.LyricInfo;

/**
 * 歌词加载器：把资源（文件路径或编码后的内容）解析成 LyricInfo
 */
public interface ILyricLoader {
    LyricInfo load(String resourceLocator);
}
