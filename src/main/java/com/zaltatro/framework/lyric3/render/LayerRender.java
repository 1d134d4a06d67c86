/*
 * Draws one row of text in a single colour into an offscreen layer bounded to a band of the
 * canvas.
 */
package com.zaltatro.framework.lyric3.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LayerRender implements IRender {

	@Override
	public void draw(Canvas canvas, Paint paint, String rowString, float startPosition, float margin, float left, float endPosition, float cellRectHeight, int color) {
        // The layer covers the same rectangle ClipRender clips to, so text outside it is discarded
        // when the layer is merged back.
        int layer = canvas.saveLayer(0f, left, endPosition, left + cellRectHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(color);
        // Compared with ClipRender, the text is placed 0.3 px further left and 0.87 px higher.
        canvas.drawText(rowString, margin - 0.3f, left - 0.87f - startPosition, paint);
        canvas.restoreToCount(layer);
    }

    
}
