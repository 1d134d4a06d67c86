package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * A blank spacer of a fixed height. TxtHeaderCell is one with the view's attach info.
 */
public class EmptyCell extends Cell {
    private final int mCellHeight;

    public EmptyCell(Context context, int height) {
        this(context, height, null);
    }

    protected EmptyCell(Context context, int height, AttachInfo attachInfo) {
        super(context, attachInfo);
        this.mCellHeight = height;
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        setMeasuredSize(widthSize, mCellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
