// Stand-in for okvolley (com.asa.okvolley, Volley over OkHttp; not served by Maven Central): only the members this project calls.
package com.asa.okvolley.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** The body of a request sent through the queue: the Volley request's body bytes. */
public class BytesRequestBody extends RequestBody {
    private final MediaType contentType;
    private final byte[] bytes;

    public BytesRequestBody(MediaType contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(bytes);
    }
}
