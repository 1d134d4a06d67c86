/*
 * Adapts an Apache HttpEntity to an OkHttp RequestBody, streaming the entity into OkHttp's sink
 * when the body is written.
 */
package com.zaltatro.common.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import org.apache.http.HttpEntity;

final class RequestBodyAdapter extends RequestBody {
    private static final MediaType DEFAULT_CONTENT_TYPE =
            MediaType.parse("application/octet-stream");
    private final HttpEntity entity;
    private final MediaType contentType;
    
    RequestBodyAdapter(HttpEntity entity, String contentType) {
        this.entity = entity;
        // Precedence is the explicit argument, then the entity's Content-Type header, then
        // application/octet-stream. For example, a null argument with an entity header of
        // text/plain yields text/plain.
        if (contentType != null) {
            this.contentType = MediaType.parse(contentType);
        } else if (entity.getContentType() != null) {
            this.contentType =
                    MediaType.parse(entity.getContentType().getValue());
        } else {
            this.contentType = DEFAULT_CONTENT_TYPE;
        }
    }

    @Override
    public long contentLength() {
        // Passed through unchanged; an entity reporting -1 gives OkHttp the value its RequestBody
        // contract uses for an unknown length.
        return entity.getContentLength();
    }

    @Override 
    public MediaType contentType() {
        return contentType;
    }

    @Override 
    public void writeTo(BufferedSink sink) throws IOException {
        entity.writeTo(sink.outputStream());
    }
}
