/*
 * Pairs a position index with a LiveRoom; the fields are public and stay 0 and null until
 * assigned.
 */
package com.dalvotix.client.live.model2;

import com.dalvotix.client.live.model.LiveRoom;

public class PlayerSlot {

	/** 位置索引 */
	public int index;
	/** 该位置对应的房间 */
	public LiveRoom target;
}
