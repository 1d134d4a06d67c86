/*
 * Volley GET request whose body bytes come from an injected AsyncBodyInterface and whose response
 * is parsed into a JSONObject. The reqCode goes to the base Request, and deliverResponse hands the
 * listener the parsed object together with the base class's mReqCode. A failure in the body
 * supplier surfaces as AuthFailureError. A bad charset or invalid JSON becomes a ParseError
 * response.
 */
package com.android.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.listener.AsyncBodyInterface;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NameValueGetRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	/**
	 * 
	 * @param url
	 * @param errorListener
	 * @param listener
	 * @param abListener
	 * @param reqCode
	 *            请求码
	 */
	public NameValueGetRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<JSONObject> listener,
			AsyncBodyInterface abListener, int reqCode) {
		super(Method.GET, url, errorListener, reqCode);
		mListener = listener;
		setAsyncBodyInterface(abListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
	
		// Builds a new map on each call that holds only Content-Type, taken from
		// getBodyContentType.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", getBodyContentType());
		return headers;
		
		
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// Any exception from the supplier is wrapped in AuthFailureError with its message,
			// since that is the only checked exception this override may throw.
			return getAsyncBodyInterface().getBody();
		} catch (Exception e) {
			e.printStackTrace();
			 throw new AuthFailureError(e.getMessage());
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			
			// The charset comes from the response headers. The log line below decodes the same
			// bytes with the platform default charset, so the two strings can differ.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			KGLog.d("http",new String(response.data));
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response,this));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// The listener receives the parsed object along with the request code held by the base
		// class.
		mListener.onResponse(response,mReqCode);
	}

}
