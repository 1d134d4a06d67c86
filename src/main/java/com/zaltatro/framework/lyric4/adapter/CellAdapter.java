package com.zaltatro.framework.lyric4.adapter;

import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * Gives a lyric view its row cells.
 */
public interface CellAdapter {
    int getCount();

    Cell getCell(int position);
}
