package com.zaltatro.svedit.play;

/**
 * 标记接口。
 */
public interface Marker{

}
