/*
 * A lyric view that shows one cell at a time: it uses the first start offset mode and allows at
 * most one line per cell.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.util.StartOffsetMode;

public class SingleCellLyricView extends KtvBaseLyricView {

    public SingleCellLyricView(Context context) {
        this(context, null);
    }

    public SingleCellLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleCellLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onInit() {
        super.onInit();
        this.setStartOffsetMode(StartOffsetMode.FIRST);
        this.setMaxCellLine(1);
    }

    @Override
    protected void onAfterCellMeasure() {
        super.onAfterCellMeasure();
        // After measuring, every cell takes the full view height, so a single cell fills the view.
        this.setCellHeight(this.getHeight());
    }

}
