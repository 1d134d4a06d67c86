/*
 * Catch-all Volley error reported as TYPE.UNKNOW, built from a message, a cause, or nothing.
 */
package com.android.volley;

public class OtherError extends VolleyError {
	public OtherError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public OtherError() {
		super();
	}

	public OtherError(Throwable cause) {
		super(cause);
	}

	@Override
	public TYPE getType() {
		return TYPE.UNKNOW;
	}
}
