package com.dalvotix.client.myhome.message.entity;

import java.io.Serializable;

/**
 * A list item whose text folds to a few lines: whether it is shown expanded, and its measured
 * line count (0 until the view has measured it).
 */
public class Expand implements Serializable {
    private int lineCount;
    private boolean isExpand;

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
