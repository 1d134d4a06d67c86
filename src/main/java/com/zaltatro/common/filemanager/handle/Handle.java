/*
 * Wraps a numeric value with an enabled flag and an unset tag; isValid treats only a non-zero
 * value as valid.
 */
package com.zaltatro.common.filemanager.handle;

public class Handle {

	private long value = 0;
	private String tag = null;
	private boolean enabled = false;

	public Handle(long value, boolean enabled) {
		this.value = value;
		this.enabled = enabled;
	}

	public Handle() {

	}

	public long getValue() {
		return value;
	}

	public boolean isValid() {
		if (this.value == 0)
			return false;

		return true;
	}

}
