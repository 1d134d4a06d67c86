/*
 * Receives either a File or a VolleyError, each paired with an int request value.
 */
package com.android.volley.listener;

import com.android.volley.VolleyError;

import java.io.File;

public interface FileDownloadCallback {

	public void onResponseFile(File response,int request);
	public void onErrorResponse(VolleyError error,int request);
	
}
