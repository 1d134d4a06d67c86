package com.zaltatro.framework.lyric3.util;

/**
 * Selects where the first lyric row is placed vertically.
 */
public enum StartOffsetMode {
	//最顶端
	FIRST,
	//上面下面都留一行空间
	SECOND,
	//居中
	MIDDLE,
	//自定义
	CUSTOM
}
