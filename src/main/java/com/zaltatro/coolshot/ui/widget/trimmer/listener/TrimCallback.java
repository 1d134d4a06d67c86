/*
 * Callback for a trim session: start, progress time, range change with left and right bounds, and
 * end.
 */
package com.zaltatro.coolshot.ui.widget.trimmer.listener;

public interface TrimCallback {

    void onTrimStart();

    void onProgress(long time);

    void onRangeChange(long left, long right);

    void onTrimEnd();
}
