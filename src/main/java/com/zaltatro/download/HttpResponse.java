/*
 * Holds the result of one HTTP request: its status code, its body stream and a name-to-value map
 * of headers filled in through addHeader.
 */
package com.zaltatro.download;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 一次 HTTP 请求的结果：响应码、数据流（仅 200/206 有）和 HttpFetcher 记下的头信息
 */
public class HttpResponse {
    private final int responseCode;
    private final InputStream inputStream;
    /**
     * Keyed by whatever names callers pass to addHeader; adding the same name again replaces the
     * earlier value.
     */
    private final HashMap<String, Object> headers = new HashMap<String, Object>();

    public HttpResponse(int responseCode, InputStream inputStream) {
        this.responseCode = responseCode;
        this.inputStream = inputStream;
    }

    public void addHeader(String name, Object value) {
        headers.put(name, value);
    }

    public Object getHeader(String name) {
        return headers.get(name);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * "content_length" 头，服务器没有给出时为 -1
     */
    public long getContentLength() {
        Object v = headers.get("content_length");
        // Any Number stored under "content_length" is read as a long, e.g. an Integer 1024 gives
        // 1024; a missing key or a value of another type, such as a String, gives -1.
        return v instanceof Number ? ((Number) v).longValue() : -1;
    }
}
