/*
 * Describes one HTTP request: URL, a method code from the constants below, headers, settings,
 * query string and an HttpClient body entity.
 */
package com.zaltatro.framework.http;

import java.util.Hashtable;

import org.apache.commons.httpclient.methods.RequestEntity;

public interface RequestPackage {
	
	int TYPE_GET = 1;
	int TYPE_POST = 2;
	int TYPE_PUT = 3;
	int TYPE_DELETE = 4;
	
	String getUrl();

	int getRequestType();

	Hashtable<String, String> getRequestHeaders();

	Hashtable<String, Object> getSettings();

	String getGetRequestParams();

	RequestEntity getPostRequestEntity();

}
