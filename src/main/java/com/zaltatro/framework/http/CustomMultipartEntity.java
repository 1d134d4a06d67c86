/*
 * Multipart request body that sends its serialized output through a CountingOutputStream, so the
 * upload listener receives percentages while the body is written.
 */
package com.zaltatro.framework.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class CustomMultipartEntity extends MultipartRequestEntity {
	private long mTotalSize;
    private KGHttpClient.IUploadListener mUploadListener;

    public CustomMultipartEntity(final Part[] parts, final HttpMethodParams params, long totalSize, KGHttpClient.IUploadListener uploadListener) {
        super(parts, params);
        mTotalSize = totalSize;
        mUploadListener = uploadListener;
    }

    @Override
	public void writeRequest(OutputStream out) throws IOException {
            // Each call wraps a fresh counter, so a repeated write starts counting from zero again
            // against the same total.
            super.writeRequest(new CountingOutputStream(out, mTotalSize, mUploadListener));
    }
}
