/*
 * Both fields are public and mutable, and the constructor sets them together.
 */
package com.dalvotix.client.live.model2;

/**
 * 同时保存一个int和一个String
 */
public class IntStringHolder {
	
	public int code;
	
	public String message;

	public IntStringHolder(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}
}
