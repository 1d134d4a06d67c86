/*
 * Holds one lyric cell's timing and measured widths as arrays indexed by row. The constructor
 * builds a single row, and the setters replace whole arrays; keeping them the same length by row
 * is left to the caller. Arrays are stored and returned as passed, so callers share them.
 */
package com.zaltatro.framework.lyric3.cell;

/**
 * 一个歌词格子的时间和宽度数据。开始时只有一行：行开始时间 beginTime，
 * 各词相对开始时间 lineBeginTime、时长 lineDelayTime；换行后按行拆分。
 */
public class CellTime {
    private long[] rowBeginTime;
    private long[][] rowWordBegin;
    private long[][] rowWordDelay;
    /**
     * Widths start empty, so index lookups give 0 until setRowsLength is called.
     */
    private float[] rowsLength = new float[0];
    private float[][] wordsLength = new float[0][];

    /**
     * Durations come before begins here; each argument becomes row 0 of its two-dimensional array.
     */
    public CellTime(long beginTime, long[] lineDelayTime, long[] lineBeginTime) {
        this.rowBeginTime = new long[]{beginTime};
        this.rowWordBegin = new long[][]{lineBeginTime};
        this.rowWordDelay = new long[][]{lineDelayTime};
    }

    public long[] getRowBeginTime() {
        return rowBeginTime;
    }

    public void setRowBeginTime(long[] rowBeginTime) {
        this.rowBeginTime = rowBeginTime;
    }

    public long[][] getRowWordBegin() {
        return rowWordBegin;
    }

    public void setRowWordBegin(long[][] rowWordBegin) {
        this.rowWordBegin = rowWordBegin;
    }

    public long[][] getRowWordDelay() {
        return rowWordDelay;
    }

    public void setRowWordDelay(long[][] rowWordDelay) {
        this.rowWordDelay = rowWordDelay;
    }

    public float[] getRowsLength() {
        return rowsLength;
    }

    public float getRowsLengthByIndex(int index) {
        // Out-of-range indices, negative ones included, give 0 instead of throwing.
        return index >= 0 && index < rowsLength.length ? rowsLength[index] : 0f;
    }

    public void setRowsLength(float[] rowsLength) {
        this.rowsLength = rowsLength;
    }

    public float[][] getWordsLength() {
        return wordsLength;
    }

    public void setWordsLength(float[][] wordsLength) {
        this.wordsLength = wordsLength;
    }
}
