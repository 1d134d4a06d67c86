package com.dalvotix.client.vlog.eidtvideo.view;

/** Told by a trimmer view as the user drags it: drag start, the chosen range, a seek and drag end, in ms. */
public interface OnTrimVideoListener {
    void onStartDragTrim();

    void onDragProgressPos(long start, long end);

    void onDragSeekTo(long positionMs);

    void onStopDragTrim();
}
