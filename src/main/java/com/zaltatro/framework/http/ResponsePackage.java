/*
 * Accepts an HTTP response's body bytes, error bytes, status code and a typed result.
 */
package com.zaltatro.framework.http;

public interface ResponsePackage<T> {
	
	void setContext(byte[] data);
	
	void getResponseData(T response);
	
	void setResponseError(byte[] data);
	
	void setStatusCode(int statusCode);
	
}
