/*
 * Issues a GET whose response body is decoded with the charset from its headers and parsed into a
 * JSONObject, with cache metadata taken from the same response. Network results go to the response
 * listener and cached results to the optional cache listener, each tagged with the request code
 * given at construction.
 */
package com.android.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheRequest extends Request<JSONObject> {


    private Response.Listener<JSONObject> mListener = null;

    public CacheRequest(String url, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener, Response.CacheListener<JSONObject> cacheListener,int reqCode) {
        super(Method.GET, url, errorListener,reqCode);
        mListener = listener;
        mCacheListener = cacheListener;
        // Caching is switched on here whatever the caller wants, so every CacheRequest asks for
        // its response to be cached.
        setShouldCache(true);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Logs the raw bytes decoded with the platform default charset, which can differ from
            // the header charset used for parsing.
            KGLog.d("http", new String(response.data));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response,this));
        } catch (UnsupportedEncodingException e) {
            // A header charset the platform does not support, or a body that is not a JSON object,
            // comes back as a ParseError instead of being thrown.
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
    protected void deliverCacheResponse(JSONObject success){
        // The cache listener is optional; when it is null, cached results are dropped.
        if(mCacheListener!=null){
            mCacheListener.cacheListener(success,mReqCode);
        }
    }

}
