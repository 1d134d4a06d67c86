// Stands in for the embedded video-trimmer library's range bar of the vlog editor: the coolshot copy's range bar (two thumbs over the thumb strip, kept at least the minimum cut apart), with the vlog copy's listener.
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;

public class RangeSeekBarView extends com.zaltatro.coolshot.ui.widget.trimmer.RangeSeekBarView {

    public interface OnRangeSeekBarListener {
        void onRangeChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    public RangeSeekBarView(Context context, long absoluteMin, long absoluteMax) {
        super(context, absoluteMin, absoluteMax);
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarListener listener) {
        setOnRangeSeekBarChangeListener(listener == null ? null : new RangeSeekBarListener() {
            @Override
            public void onRangeSeekBarValuesChanged(com.zaltatro.coolshot.ui.widget.trimmer.RangeSeekBarView bar, long minValue,
                                                    long maxValue, int action, boolean isMin, Thumb pressedThumb) {
                listener.onRangeChanged(RangeSeekBarView.this, minValue, maxValue, action, isMin, pressedThumb);
            }
        });
    }
}
