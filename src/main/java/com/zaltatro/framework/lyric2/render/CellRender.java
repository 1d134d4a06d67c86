package com.zaltatro.framework.lyric2.render;

/**
 * Lyric cell rendering of the lyric2 views. The player screens call destroy() when they close;
 * the cells hold no shared drawing state beyond their views, so there is nothing left to free.
 */
public class CellRender {

    public static void destroy() {
    }
}
