/*
 * Event holding a short code and an optional untyped payload, which stays null if omitted.
 */
package com.zaltatro.svedit.event;

public class CodeMessage {
	public short code;
	public Object payload; // 可以是任意类型，具体用法由context决定

	public CodeMessage(short s) {
		this.code = s;
	}

	public CodeMessage(short s, Object p) {
		this.code = s;
		this.payload = p;
	}
}
