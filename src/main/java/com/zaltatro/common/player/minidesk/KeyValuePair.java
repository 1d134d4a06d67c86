/*
 * Holds a mutable pair of public strings, both set by the constructor from its two arguments.
 */
package com.zaltatro.common.player.minidesk;

/**
 * Simple key - value pair.
 **/
public class KeyValuePair {
	public String key;
	public String value;
	
	public KeyValuePair(String attName, String attValue) {
		super();
		this.key = attName;
		this.value = attValue;
	}
	
	
}
