/*
 * Base request package that builds a GET query string from an ordered parameter map. It also
 * supplies a fixed charset header and picks connect and socket timeouts by network type.
 * Subclasses fill mParams, directly or through setParams.
 */
package com.zaltatro.framework.http;

import com.zaltatro.framework.component.base.BaseApplication;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class HttpRequestPackage implements RequestPackage {

    /**
     * Insertion order of this map is the order of pairs in the query string. Null means no query
     * string at all.
     */
    protected LinkedHashMap<String, Object> mParams;

    @Override
    public String getGetRequestParams() {
        String result = "";
        // The size check always passes. A non-null empty map leaves only "?", which the trailing
        // delete removes, so the result is "".
        if (mParams != null && mParams.size() >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            Iterator<String> keys = mParams.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are appended through their string form as they stand. For example {a=1,
                // b=x} becomes "?a=1&b=x" once the last "&" is dropped.
                sb.append(key).append("=").append(mParams.get(key)).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            result = sb.toString();
        }
        return result;
    }

    public LinkedHashMap<String, Object> getParams() {
        return mParams;
    }

    public void setParams(LinkedHashMap<String, Object> params) {
        // Stores the caller's map itself, so later changes to it show up in the next query string.
        this.mParams = params;
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("Charsert", "UTF-8");
        return headers;
    }

    @Override
    public Hashtable<String, Object> getSettings() {
        Hashtable<String, Object> settings = new Hashtable<String, Object>();
        // Timeouts are in milliseconds: 30000 when the network type is "wifi", 50000 for any other
        // or unknown type.
        if ("wifi".equals(NetWorkUtil.getNetworkType(BaseApplication.getBaseContext()))) {
            settings.put("conn-timeout", 30 * 1000);
            settings.put("socket-timeout", 30 * 1000);
        } else {
            settings.put("conn-timeout", 50 * 1000);
            settings.put("socket-timeout", 50 * 1000);
        }
        return settings;
    }
}
