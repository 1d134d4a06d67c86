package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * The blank top of a text lyric (one without times), as high as it takes to bring the first row
 * to the centre.
 */
public class TxtHeaderCell extends Cell {
    private final int mCellHeight;

    public TxtHeaderCell(Context context, int height, AttachInfo attachInfo) {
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
