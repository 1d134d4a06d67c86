package com.zaltatro.framework.lyric3.util;

/**
 * Selects how lyric rows are laid out and scrolled.
 */
public enum DrawerMode {
	//正常模式，一行逐字滚动
	NORMAL,
	//多行歌词走马灯
	MARQUEE,
	//自定义
	CUSTOM
}
