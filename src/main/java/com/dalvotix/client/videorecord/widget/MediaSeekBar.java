/*
 * Horizontal ProgressBar whose values are plain percentages.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of an upload's progress, 0 to 100.
 */
public class MediaSeekBar extends ProgressBar {

    public MediaSeekBar(Context context) {
        this(context, null);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        // The one-argument constructor also comes here. setMax runs after super, so it replaces
        // any max set in XML.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setCurrentProgress(int progress) {
        setProgress(progress);
    }
}
