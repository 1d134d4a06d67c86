/*
 * Per-gift-id load state and bitmaps, filled by the surface view while it loads and draws gifts.
 */
package com.dalvotix.client.live_audio.widget.present.model;

import android.graphics.Bitmap;

public class PresentCache {
	public boolean loading;
	public boolean prepared;
	public long lastUsed;
	public Bitmap bitmap;
	public Bitmap[] frames;
}
