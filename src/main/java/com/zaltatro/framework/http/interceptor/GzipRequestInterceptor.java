/*
 * Gzip-compresses outgoing request bodies and sends them with a fixed Content-Length. intercept
 * leaves a request untouched when it has no body or already carries a Content-Encoding header.
 * Otherwise it wraps the body in a compressing RequestBody, and forceContentLength writes that
 * wrapper once into an in-memory Buffer, so the compressed size is known before the request is
 * sent.
 */
package com.zaltatro.framework.http.interceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 1.请求已带Content-Encoding或没有请求体时不做处理
 * 2.重新构造request，包装body(gzip)
 * 3.在requestBody中重写了writeTo方法用于写请求体。
 * 4.return匿名内部类，它继承了RequestBody，RequestBody中的contentType()方法用于返回类型。
 *
 */

public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // An already-encoded body is passed through so it is never compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        final Buffer buffer = new Buffer();
        // Compression happens here, eagerly, during intercept, so contentLength can report the
        // compressed byte count instead of the wrapper's -1.
        requestBody.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies the bytes without draining the buffer, so the body can be
                // written again if the call is retried.
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the gzip stream by writing its trailer; leaving it open would
                // produce a truncated body.
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                //返回-1标识不知道确切长度
                return -1;
            }
        };
    }
}
