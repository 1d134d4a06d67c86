package com.zaltatro.framework.lyric4.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatro.framework.lyric4.BaseLyricView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a lyric view stacked top to bottom: cell 0 is the header, then one cell per lyric
 * row, then the credits and the footer. The cell of the row being sung is measured with the
 * highlight zoom; during a line change the old and the new row share the animated zoom.
 */
public class CellGroup extends Cell {
    public boolean showAnimation;
    /**
     * Lyric rows (not cells) of the running line change.
     */
    public int preIndex = -1;
    public int currentIndex = -1;

    protected final BaseLyricView mLyricView;
    private final List<Cell> mChildren = new ArrayList<Cell>();

    public CellGroup(Context context, BaseLyricView lyricView) {
        super(context, lyricView.getAttachInfo());
        this.mLyricView = lyricView;
    }

    public void addChildCell(Cell cell) {
        mChildren.add(cell);
    }

    public int getCellSize() {
        return mChildren.size();
    }

    /**
     * Null when there is no cell at that index.
     */
    public Cell getChildCell(int index) {
        if (index < 0 || index >= mChildren.size()) {
            return null;
        }
        return mChildren.get(index);
    }

    public boolean isEmpty() {
        return mChildren.isEmpty();
    }

    public void updateCellPressedStatus(Cell cell, boolean pressed, View view) {
        if (cell != null) {
            cell.setPressed(pressed);
        }
        view.invalidate();
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        for (Cell child : mChildren) {
            child.setZoom(1.0F);
            child.measure(widthSize, heightSize);
        }
        setMeasuredSize(widthSize, getChildrenHeight());
    }

    /**
     * Measures every cell, the row being sung with the given zoom.
     */
    public void measureCell(int widthSize, int heightSize, float zoom) {
        int highLightCell = mAttachInfo.getCurrentHighLightLine() + 1;
        for (int i = 0; i < mChildren.size(); i++) {
            Cell child = mChildren.get(i);
            child.setZoom(i == highLightCell ? zoom : 1.0F);
            child.measure(widthSize, heightSize);
        }
        setMeasuredSize(widthSize, getChildrenHeight());
    }

    /**
     * During a line change: the new row grows with the animated zoom while the old one shrinks
     * back by as much.
     */
    public void measureCellWithAnimation(int widthSize, int heightSize, float zoom) {
        float fullZoom = mAttachInfo.getHighLightTextZoomRate();
        for (int i = 0; i < mChildren.size(); i++) {
            Cell child = mChildren.get(i);
            if (i == currentIndex + 1) {
                child.setZoom(zoom);
            } else if (i == preIndex + 1) {
                child.setZoom(fullZoom + 1.0F - zoom);
            } else {
                child.setZoom(1.0F);
            }
            child.measure(widthSize, heightSize);
        }
        setMeasuredSize(widthSize, getChildrenHeight());
    }

    private int getChildrenHeight() {
        int height = 0;
        for (Cell child : mChildren) {
            height += child.getMarginTop() + child.getHeight() + child.getMarginBottom();
        }
        return height;
    }

    /**
     * Stacks the cells from the top, each with its margins, across the full width.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        int y = top;
        for (Cell child : mChildren) {
            y += child.getMarginTop();
            child.layout(left, y, right, y + child.getHeight());
            y += child.getHeight() + child.getMarginBottom();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Cell child : mChildren) {
            drawChild(canvas, child);
        }
    }

    /**
     * The frame of a line change; the cells were measured with the animated zoom.
     */
    public void drawAnimation(Canvas canvas, float zoom) {
        draw(canvas);
    }

    protected void drawChild(Canvas canvas, Cell child) {
        child.draw(canvas);
    }

    /**
     * Top of the part of the content the view shows.
     */
    protected int getVisibleTop() {
        return mLyricView.getScrollY();
    }

    protected int getVisibleBottom() {
        return mLyricView.getScrollY() + mLyricView.getHeight();
    }
}
