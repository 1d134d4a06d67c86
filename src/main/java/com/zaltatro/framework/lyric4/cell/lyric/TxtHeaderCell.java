package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;

import com.zaltatro.framework.lyric4.AttachInfo;

/**
 * The blank top of a text lyric (one without times), as high as it takes to bring the first row
 * to the centre.
 */
public class TxtHeaderCell extends EmptyCell {

    public TxtHeaderCell(Context context, int height, AttachInfo attachInfo) {
        super(context, height, attachInfo);
    }
}
