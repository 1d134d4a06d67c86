package com.dalvotix.client.live_audio.widget.present.util;

/**
 * The screen size under the package some callers import; the values are
 * live_audio.widget.present.layout.ScreenMetrics's.
 */
public class ScreenMetrics extends com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics {
}
