/*
 * Contract for painting one coloured row string inside a band of the canvas; ClipRender and
 * LayerRender implement it.
 */
package com.zaltatro.framework.lyric3.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IRender {

    public abstract void draw(Canvas canvas, Paint paint, String rowString, float startPosition, float margin, float left, float endPosition, float cellRectHeight, int color);
   
}
