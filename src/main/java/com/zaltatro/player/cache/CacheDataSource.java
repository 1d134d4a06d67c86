/*
 * Lets ijkplayer pull media bytes from a ProxyCache: readAt forwards reads, getSize reports the
 * cache's length and close only writes a debug log.
 */
package com.zaltatro.player.cache;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class CacheDataSource implements IMediaDataSource {

	private final ProxyCache cache;

	public CacheDataSource(ProxyCache cache){
		this.cache = cache;
	}

	/**
	 * Staging buffer of 307200 bytes, used only when a request is larger than it.
	 */
	private final byte[] buffer = new byte[1024*300];

	/***
	 * 用于ijkPlay加载数据进行播放
	 * @param position
	 * @param buffer
	 * @param offset
	 * @param size
	 * @return
	 * @throws IOException
	 */
	@Override
	public int readAt(long position, byte[] buffer, int offset, int size)
			throws IOException {
		if(size == 0){
			return 0;
		}
		int count;
		// 请求长度超过内部缓冲区时，只读取缓冲区大小的数据
		if(this.buffer.length < size){
			count = cache.readAt(this.buffer, position + offset, this.buffer.length);
			System.arraycopy(this.buffer, 0, buffer, 0, count);
		}else{
			count = cache.readAt(buffer, position + offset, size);
		}
		return count;
	}

	/**
	 * 获取数据源大小
	 */
	@Override
	public long getSize() throws IOException {
		return cache.getLength();
	}

	@Override
	public void close() throws IOException {
		KGLog.d("IMediaDataSource","close");
	}

}
