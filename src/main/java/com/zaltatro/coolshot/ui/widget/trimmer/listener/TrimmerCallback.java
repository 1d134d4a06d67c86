/*
 * Reports a trimmer's selected range, its progress, and when trimming starts and ends.
 */
package com.zaltatro.coolshot.ui.widget.trimmer.listener;

public interface TrimmerCallback {
    void onRangeChanged(long startTime, long endTime);

    void onProgress(long progress);

    void onTrimStart();

    void onTrimEnd();
}
