package com.android.volley;

/**
 * The app's volley error: volley's exception with the error kind ({@link TYPE}) that the app's
 * callers switch on and that its own errors (OtherError, NotFindError, the upload and download
 * errors) override. It replaces the served volley's class of the same name, with its members.
 */
public class VolleyError extends Exception {
	public enum TYPE {
		NETWORK, SERVER, LOCAL, UNKNOW
	}

	public final NetworkResponse networkResponse;
	private long networkTimeMs;
	private int statusCode;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public VolleyError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	void setNetworkTimeMs(long networkTimeMs) {
		this.networkTimeMs = networkTimeMs;
	}

	public long getNetworkTimeMs() {
		return networkTimeMs;
	}

	/** The HTTP status of a failure that has no network response, e.g. from the app's own client. */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/** Volley's own errors: no connection and time-outs are network errors, answers the server
	 *  refused or that can't be read are server errors. */
	public TYPE getType() {
		if (this instanceof NetworkError || this instanceof TimeoutError) {
			return TYPE.NETWORK;
		}
		if (this instanceof ServerError || this instanceof AuthFailureError || this instanceof ParseError) {
			return TYPE.SERVER;
		}
		return TYPE.UNKNOW;
	}
}
