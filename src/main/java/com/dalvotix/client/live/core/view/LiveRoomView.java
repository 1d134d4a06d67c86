package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The live room's view, the frame that holds the room's parts.
 */
public class LiveRoomView extends FrameLayout {
    public LiveRoomView(Context context) {
        super(context);
    }

    public LiveRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
