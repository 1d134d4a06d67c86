/*
 * Supplies request body bytes on demand and may throw any exception.
 */
package com.android.volley.listener;

public interface AsyncBodyInterface {
	public byte[] getBody() throws Exception;
}
