package com.zaltatro.framework.lyric4.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltatro.framework.lyric4.BaseLyricView;

/**
 * Draws the cells the view shows, fading them out towards the top and bottom edges: a cell at the
 * centre is opaque, and the alpha falls with the distance from the centre, reaching 0 at
 * alphaCellValue times half the view height.
 */
public class TransparentGradientCellGroup extends RestrictedDrawCellGroup {
    private final float mAlphaCellValue;

    public TransparentGradientCellGroup(Context context, BaseLyricView lyricView, float alphaCellValue) {
        super(context, lyricView);
        this.mAlphaCellValue = alphaCellValue;
    }

    @Override
    protected void drawChild(Canvas canvas, Cell child) {
        Rect rect = child.getCellRect();
        float center = (getVisibleTop() + getVisibleBottom()) / 2.0F;
        float range = (getVisibleBottom() - getVisibleTop()) / 2.0F * mAlphaCellValue;
        float distance = Math.abs(rect.centerY() - center);
        float alpha = range <= 0 ? 1.0F : Math.max(0.0F, 1.0F - distance / range);
        child.setAlphaValue((int) (255 * alpha));
        super.drawChild(canvas, child);
    }
}
