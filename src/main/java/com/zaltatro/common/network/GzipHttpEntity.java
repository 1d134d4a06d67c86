/*
 * Presents a gzip-compressed Apache HTTP entity body as decompressed bytes.
 */
package com.zaltatro.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipHttpEntity extends HttpEntityWrapper {

    public GzipHttpEntity(HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        InputStream wrappedin = wrappedEntity.getContent();
        return new GZIPInputStream(wrappedin);
    }

    @Override
    public long getContentLength() {
        // The decompressed size is not known until the stream is read, so -1 reports an unknown
        // length instead of the wrapped compressed length.
        return -1;
    }
}
