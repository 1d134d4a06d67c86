package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * A blank spacer of a fixed height.
 */
public class EmptyCell extends Cell {
    private final int mCellHeight;

    public EmptyCell(Context context, int height) {
        super(context, null);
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
