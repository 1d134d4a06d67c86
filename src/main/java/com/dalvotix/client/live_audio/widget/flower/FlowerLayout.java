package com.dalvotix.client.live_audio.widget.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container the share and live dialogs float their flowers in; it lays out its children
 * like a RelativeLayout.
 */
public class FlowerLayout extends RelativeLayout {
    public FlowerLayout(Context context) {
        super(context);
    }

    public FlowerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
