/*
 * Fetches a URL with OkHttp in two ways. One is a kept-open stream that open positions and read
 * drains. The other is a one-shot readTailFromServer that fills a buffer and keeps a copy with its
 * offset. Each connection recomputes contentLength from the status code and the body length, and
 * closeStream and clearTail reset the two states separately.
 */
package com.zaltatro.player.cache;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络源类

 */
public class RemoteSource {

	/**
	 * Integer.MAX_VALUE stands for an unknown total length until a response is parsed.
	 */
	private long contentLength = Integer.MAX_VALUE;
	/**
	 * Offset of the open stream, or -1 when none is open; open uses it to reuse a matching
	 * connection.
	 */
	private long position = -1;
	private long tailOffset = -1;
	private byte[] tailData;

	private final String url;
	private final OkHttpClient client;
	private Response response;
	private InputStream stream;

	public RemoteSource(String url) {
		CacheUtils.requireNonNull(url);
		this.url = url;
		client = OkHttpClientUtil.getInstall().getHttpBuilder(30000, this.url).build();
	}

	public String getUrl() {
		return url;
	}

	/***
	 *此方法为从url上读取文件，将文件以流的形式读取缓存至本地
	 * @param offset
	 * @throws IOException
	 * @return
	 */
	public synchronized void open(long offset) throws IOException {
		// Negative offsets become 0, and a request for the offset that is already open returns
		// without reconnecting.
		offset = Math.max(0, offset);
		if (offset == position && response != null) {
			return;
		}
		if (response != null) {
			closeStream();
		}
		Response r = openConnection(offset);
		stream = r.body().byteStream();
		response = r;
		position = offset;
	}

	/***
	 * 从url 上读取 文件流到本地缓存
	 * @param offset
	 * @return
	 * @throws IOException
	 */
	private Response openConnection(long offset) throws IOException {
		Request.Builder builder = new Request.Builder().tag(url).get().url(url);
		// Offset 0 sends no Range header; offset 1000 sends "bytes=1000-".
		if (offset > 0) {
			builder.addHeader("Range", String.format("bytes=%d-", offset));  // 从 offset 处开始请求
		}
		Response response = client.newCall(builder.build()).execute();
		// A status outside 200 to 299 closes the response and throws an exception with the code.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException(String.format("Url[%s] error! code[%d]",
					url, Integer.valueOf(response.code()))); //解析异常码的情况
		}
		contentLength = parseContentLength(response, offset, response.code());
		return response;
	}

	/***
	 * 解析数据的大小：200 为完整长度，206 为部分内容，需加上偏移量。
	 * @param response
	 * @param offset
	 * @param code
	 * @return
	 * @throws IOException
	 */
	private long parseContentLength(Response response, long offset, int code) throws IOException {

		long length = response.body().contentLength();
		if (code == 200) {
			return length;  // 获取到的返回码是200
		} else if (code == 206) {
			// A 206 body of 4000 bytes fetched from offset 1000 gives a total of 5000.
			return length + offset; // 部分内容的长度加上偏移量即为总长度
		}
		return Integer.MAX_VALUE; // 其他情况长度未知
	}

	public synchronized long getContentLength() throws IOException {
		return contentLength;
	}

	public int read(byte[] buffer) throws IOException {
		if (stream != null) {
			// Returns the stream's own count, or -1 at the end of the stream; returns 0 when no
			// stream is open.
			return stream.read(buffer, 0, buffer.length);
		}
		return 0;
	}

	public void closeStream() {
		closeQuietly(stream, response);
		stream = null;
		response = null;
		position = -1;
	}

	public void clearTail() {
		tailOffset = -1;
		tailData = null;
	}

	private void closeQuietly(InputStream stream, Response response) {
		try {
			if (stream != null) {
				stream.close();
			}
			if (response != null) {
				response.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 从服务器读取 offset 之后的数据填入 buffer，并保存为尾部数据
	 * @return
	 */
	final int readTailFromServer(byte[] buffer, long offset) throws IOException {
		KGLog.d("IMediaDataSource","readOnceFromServer offset:" + offset );
		Response response = null;
		InputStream stream = null;
		try {
			response = openConnection(offset);
			stream = response.body().byteStream();

			byte[] chunk = new byte[8192];
			int count = 0;
			int readCount;

			// Chunks are copied until the buffer is full. With a 10000-byte buffer and full
			// 8192-byte reads, the second chunk is trimmed to 1808 bytes and the next read stops
			// the loop.
			while ((readCount = stream.read(chunk, 0, chunk.length)) != -1) {
				if (buffer.length < count + readCount) {
					readCount = buffer.length - count;
					if (readCount == 0) {
						break;
					}
				}
				System.arraycopy(chunk, 0, buffer, count, readCount);
				count += readCount;
			}
			CacheUtils
					.logDebug(String.format("readOnceFromServer count[%d]", count));
			tailOffset = offset;
			tailData = Arrays.copyOf(buffer, count);
			return count;
		} finally {
			// The connection is closed whether or not the read succeeds.
			closeQuietly(stream, response);
		}

	}

	public boolean hasTailCache(long offset){
		KGLog.d("IMediaDataSource","fxxx hasTailCache offset:" + offset + "    mTailSize:"
		 + tailOffset +  "   mTailData=" + (tailData != null));
		// Only the start of the tail is checked, not how far its data reaches.
		return tailOffset <= offset && tailData != null;
	}

}
