/*
 * Declares one drawing callback that takes a Canvas, a position, the cell data, a Paint and the
 * views involved in drawing.
 */
package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.cell.CellData;
import com.zaltatro.framework.lyric3.cell.CellView;

public interface IDrawer {
	
	public abstract void draw(Canvas canvas, float x, float y, boolean hasCellRect, int rowStringIndex, CellData cellData, 
			Paint paint, BaseLyricView view, CellView cellView);
}
