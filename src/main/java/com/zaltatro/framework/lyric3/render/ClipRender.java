/*
 * Draws one row of text in a single colour, limited by a clip rectangle to a band of the canvas.
 */
package com.zaltatro.framework.lyric3.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ClipRender implements IRender{

	@Override
	public void draw(Canvas canvas, Paint paint, String rowString, float startPosition, float margin, float left, float endPosition, float cellRectHeight, int color) {
		int save = canvas.save();
		// The clip spans x from 0 to endPosition and y from left to left + cellRectHeight, e.g.
		// left 100, height 40 keeps only y 100–140.
		canvas.clipRect(0, left, endPosition, left + cellRectHeight);
	    paint.setColor(color);
        canvas.drawText(rowString, margin, left - startPosition, paint);
        // Restoring to the saved count drops the clip, so later drawing is not limited by it.
        canvas.restoreToCount(save);
	}

}
