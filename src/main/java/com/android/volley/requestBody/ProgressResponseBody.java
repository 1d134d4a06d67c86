/*
 * Wraps an OkHttp ResponseBody so that reading it reports download progress. The type and length
 * are passed through from the wrapped body, and source() lazily builds a single buffered source
 * over a forwarding source that counts bytes. Each read updates the running total and notifies the
 * ProgressResponseListener with the total length, the bytes read so far and whether the end has
 * been reached.
 */
package com.android.volley.requestBody;

import com.android.volley.listener.ProgressResponseListener;
import com.zaltatro.framework.component.debug.KGLog;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class ProgressResponseBody extends ResponseBody {

    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressResponseListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    /**
     * 构造函数，赋值
     *
     * @param responseBody
     *            待包装的响应体
     * @param progressListener
     *            回调接口
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    /** 重写调用实际的响应体的contentType */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /** 重写调用实际的响应体的contentLength */
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /** 重写进行包装source */
    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Built once and cached, so repeated source() calls share one stream and one byte
            // counter; a second wrapper would start its count again at zero.
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /** 读取，回调进度接口 */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            long totalRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                //增加当前读取的字节数，如果读取完成了bytesRead会返回-1
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which is not added, so the total stays at the bytes
                // actually delivered. For example, reads of 8192, 1808 and then -1 give totals of
                // 8192, 10000 and 10000.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                //回调，如果contentLength()不知道长度，会返回-1
                progressListener.onResponseProgress(responseBody.contentLength(), totalRead, bytesRead == -1);

                KGLog.d("Buffered","totalBytes:"+responseBody.contentLength()+"  remainingBytes:"+totalRead+"   readCount:"+bytesRead);

                return bytesRead;
            }
        };
    }
}
