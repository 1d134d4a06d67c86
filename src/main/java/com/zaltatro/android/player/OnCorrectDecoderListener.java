/*
 * One-method callback that receives a decoder name as a string.
 */
package com.zaltatro.android.player;

public interface OnCorrectDecoderListener {
	public void onCorrectDecoder(String decoder);
}
