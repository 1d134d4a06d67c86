package com.zaltatro.framework.lyric4.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltatro.framework.lyric4.BaseLyricView;

/**
 * Draws only the cells the view shows; with "hide half line" set, a cell cut by the top or bottom
 * edge is left out too.
 */
public class RestrictedDrawCellGroup extends CellGroup {

    public RestrictedDrawCellGroup(Context context, BaseLyricView lyricView) {
        super(context, lyricView);
    }

    @Override
    protected void drawChild(Canvas canvas, Cell child) {
        Rect rect = child.getCellRect();
        int top = getVisibleTop();
        int bottom = getVisibleBottom();
        if (rect.bottom < top || rect.top > bottom) {
            return;
        }
        if (mAttachInfo.isHideHalfLine() && (rect.top < top || rect.bottom > bottom)) {
            return;
        }
        child.draw(canvas);
    }
}
