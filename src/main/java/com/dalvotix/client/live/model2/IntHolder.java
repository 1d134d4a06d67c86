package com.dalvotix.client.live.model2;

/**
 * 可以认为是一个int的包装类，
 * 不过这个里面的value不是
 * 为final的。
 */
public class IntHolder {
	
	/** 值 */
	public int value;
	
	/**
	 * Stores the value as given; callers may overwrite it later through the field.
	 */
	public IntHolder(int value) {
		this.value = value;
	}
}
