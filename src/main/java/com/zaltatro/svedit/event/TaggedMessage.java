/*
 * Event bus message with a short code, an untyped payload and a string tag. Each constructor
 * leaves the fields it does not take null.
 */
package com.zaltatro.svedit.event;

public class TaggedMessage {
	public short code;
	public Object payload; // 可以是任意类型，具体用法由context决定
	public String tag;

	public TaggedMessage(short s) {
		this.code = s;
	}

	public TaggedMessage(short s, Object p) {
		this.code = s;
		this.payload = p;
	}

	public TaggedMessage(short s, Object p, String tag) {
		this.code = s;
		this.payload = p;
		this.tag = tag;
	}
}
