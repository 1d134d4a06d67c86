package com.zaltatro.framework.lyric2;

public class BaseLyricView {
}
