/*
 * Sends a POST whose body bytes come from the AsyncBodyInterface set at construction, labelled as
 * form-urlencoded, and parses the reply into a JSONObject with cache metadata from the response
 * headers. A successful parse goes to the response listener along with the request code. Body
 * failures surface as AuthFailureError and parse failures as ParseError.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单格式的POST请求，请求体由AsyncBodyInterface提供，响应解析为JSON
 */
public class NameValuePostRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;

    public NameValuePostRequest(String url, Response.ErrorListener errorListener,
                           Response.Listener<JSONObject> listener, AsyncBodyInterface asyncBodyInterface,int reqCode) {
        super(Method.POST, url, errorListener,reqCode);
        mListener = listener;
        // The body provider is stored on the base Request and read back through
        // getAsyncBodyInterface when getBody runs. If it is null, that call fails with a
        // NullPointerException, which getBody rethrows as AuthFailureError.
        setAsyncBodyInterface(asyncBodyInterface);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return getAsyncBodyInterface().getBody();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the body provider is wrapped as AuthFailureError, the only
            // checked exception getBody may throw, and only its message is kept.
            throw new AuthFailureError(e.getMessage());
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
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
        mListener.onResponse(response,mReqCode);
    }

    @Override
    public String getBodyContentType() {
        // The content type is fixed, so the bytes from the provider must already be
        // form-urlencoded.
        return "application/x-www-form-urlencoded";
    }
}
