/*
 * Wraps the stream that carries an upload body, adds up every byte written through it and, after
 * each write, tells the optional listener the percentage sent so far. The total is supplied by the
 * caller and only serves as the denominator.
 */
package com.zaltatro.framework.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends FilterOutputStream {
	private long mTotalSize;
	//已上传大小
    private long mUploadSize;
    private KGHttpClient.IUploadListener mUploadListener;

    public CountingOutputStream(OutputStream out, long totalSize, KGHttpClient.IUploadListener uploadListener) {
        super(out);
        mTotalSize = totalSize;
        mUploadListener = uploadListener;
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
    	// The count is added before the bytes reach the wrapped stream, so a failing write still
    	// counts.
    	mUploadSize += len;
    	// write to the wrapped stream directly so the bytes are not counted again by write(int)
    	out.write(b, off, len);
    	if (mUploadListener != null) {
			mUploadListener.onProgressChanged(getProgress(mUploadSize, mTotalSize));
		}
    }

    @Override
    public void write(int b) throws IOException {
    	mUploadSize += 1;
        super.write(b);
        if (mUploadListener != null) {
			mUploadListener.onProgressChanged(getProgress(mUploadSize, mTotalSize));
		}
    }
    
    /**
     * Worked example: 512 of 2048 bytes gives 25. A total of zero or less always yields 0. Writing
     * more than the announced total is capped at 100.
     */
    private int getProgress(long uploadSize, long totalSize) {
		int progress = 0;
		if (totalSize > 0) {
			progress = (int) (((float) uploadSize / (float) totalSize) * 100);
			if (progress > 100) {
				progress = 100;
			}
		}
		return progress;
	}
}
