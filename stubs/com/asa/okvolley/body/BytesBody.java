// Stand-in for okvolley (com.asa.okvolley, Volley over OkHttp; not served by Maven Central): only the members this project calls.
package com.asa.okvolley.body;

import okhttp3.MediaType;

/**
 * The byte body the queue puts on each request it sends. It is a BytesRequestBody and a
 * ByteArrayRequestBody too, the names other callers test for.
 */
public class BytesBody extends ByteArrayRequestBody {
    public BytesBody(MediaType contentType, byte[] bytes) {
        super(contentType, bytes);
    }
}
