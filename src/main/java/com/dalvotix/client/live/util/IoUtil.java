/*
 * Stream helpers: close without errors, and copy one stream into another through a buffer.
 */
package com.dalvotix.client.live.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtil {
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// Any Throwable thrown by close is swallowed.
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}

	public static void copy(InputStream is, OutputStream os) throws IOException {
		copyWithBuffer(is, os, 8192);
	}

	/**
	 * Reads until -1 and writes exactly count bytes from each read. Only os is flushed, and
	 * neither stream is closed. bufferSize must be positive.
	 */
	public static void copyWithBuffer(InputStream is, OutputStream os,
			int bufferSize) throws IOException {
		final byte[] bytes = new byte[bufferSize];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
		os.flush();
	}
}
