/*
 * Static helpers that send a parameter map to a URL through KGHttpClient and return the filled
 * response object, first adding a default "version" parameter when the map lacks one. request and
 * requestWithType wrap doRequest and turn an AppException carrying a non-success HTTP status into
 * a TaggedException; requestApi reads the reply as an ApiResponse instead.
 */
package com.dalvotix.client.net;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.dalvotix.client.exception.TaggedException;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

public class ApiClient {
	
	
	public static JsonResponse request(String url, LinkedHashMap<String, Object> params) throws TaggedException, AppException {
		try {
			return doRequest(url, params, true, 1);
		} catch (AppException e) {
			e.printStackTrace();
			KGLog.d("info", "响应码:"+e.getCode());
			// Only a positive code other than 200, 201, 204 or 206 becomes the generic
			// server-error TaggedException; e.g. 500 does, while 0, a negative code or 200
			// rethrows the original AppException.
			if(e.getCode()>0
					&&e.getCode()!=HttpURLConnection.HTTP_OK
					&&e.getCode()!=HttpURLConnection.HTTP_CREATED
					&&e.getCode()!=HttpURLConnection.HTTP_NO_CONTENT
					&&e.getCode()!=HttpURLConnection.HTTP_PARTIAL){
				throw new TaggedException("服务器错误");
			}
			throw e;
		}
	}
	
	/**
	 * Same as request, but the caller picks which JsonResponse request is sent; see doRequest for
	 * the accepted types.
	 */
	public static JsonResponse requestWithType(String url, LinkedHashMap<String, Object> params, int requestType) throws TaggedException, AppException {
		try {
			return doRequest(url, params, true, requestType);
		} catch (AppException e) {
			e.printStackTrace();
			KGLog.d("info", "响应码:"+e.getCode());
			if(e.getCode()>0
					&&e.getCode()!=HttpURLConnection.HTTP_OK
					&&e.getCode()!=HttpURLConnection.HTTP_CREATED
					&&e.getCode()!=HttpURLConnection.HTTP_NO_CONTENT
					&&e.getCode()!=HttpURLConnection.HTTP_PARTIAL){
				throw new TaggedException("服务器错误");
			}
			throw e;
		}
	}
	
	
	
	/**
	 * Sends request type 1 like request, but the reply is read as an ApiResponse (isOk, getData,
	 * getMessage), the form CommentApi and the other ApiResponse callers read.
	 */
	public static ApiResponse requestApi(String url, LinkedHashMap<String, Object> params) throws AppException {
		if (params == null) {
			params = new LinkedHashMap<String, Object>();
		}
		// The caller's own map is changed here, so a reused map keeps the added version.
		if (!params.containsKey("version")) {
			params.put("version", "6.10.96");
		}
		ApiResponse response = new ApiResponse(url);
		response.getPrimaryRequest().setParams(params);
		KGHttpClient.request(response.getPrimaryRequest(), response, true);
		return response;
	}

	public static JsonResponse doRequest(String url, LinkedHashMap<String, Object> params, boolean secret, int requestType) throws AppException {
        if (params == null) {
            params = new LinkedHashMap<String, Object>();
        }
        if(params != null && !params.containsKey("version")){
            params.put("version", "6.10.96");
        }
        JsonResponse response = new JsonResponse(url);

		// Types 1 and 2 attach the parameters; type 3 sends a fresh request without them; any
		// other value sends nothing and returns the unparsed response.
		if (requestType == 2) {
			response.getSecondRequest().setParams(params);
			KGHttpClient.request(response.getSecondRequest(), response, secret);
		} else if (requestType == 1) {
			response.getFirstRequest().setParams(params);
			KGHttpClient.request(response.getFirstRequest(), response, secret);
		} else if (requestType == 3) {
			KGHttpClient.request(response.getThirdRequest(), response, secret);
		}
		return response;
	}
}
