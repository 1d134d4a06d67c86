// Stand-in for okvolley (com.asa.okvolley, Volley over OkHttp; not served by Maven Central): only the members this project calls.
package com.asa.okvolley.body;

import okhttp3.MediaType;

/** The same byte body under the name some callers use; see BytesBody, which the queue sends. */
public class ByteArrayRequestBody extends BytesRequestBody {
    public ByteArrayRequestBody(MediaType contentType, byte[] bytes) {
        super(contentType, bytes);
    }
}
