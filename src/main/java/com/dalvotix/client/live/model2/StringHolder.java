/*
 * Holds one public, mutable String that can be replaced after construction.
 */
package com.dalvotix.client.live.model2;

/**
 * String的包装
 */
public class StringHolder {
	
	public String text;

	public StringHolder(String text) {
		super();
		this.text = text;
	}
}
