/*
 * Builds a ProxyCache for one URL from a RemoteSource and a CacheFile keyed by
 * CacheUtils.getCacheKey, and hands out CacheDataSource readers over it.
 */
package com.zaltatro.player.cache;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public final class MediaCacheLoader {
	private String url;
	private ProxyCache proxy;


	public MediaCacheLoader(String key) throws IOException {
		this.url = key;
		createCache();
	}

	private void createCache() throws IOException {
		RemoteSource source = new RemoteSource(url);
		CacheFile cache = new CacheFile(CacheUtils.getCacheKey(url));
		proxy = new ProxyCache(source, cache);
	}

	public void release() {
	  proxy.release();
	}

	public void interrupt(){
		proxy.interrupt();
	}

	public CacheDataSource createMediaSource() throws IOException {
		// A released proxy is replaced with a fresh one before a reader is created.
		if(proxy.isReleased()){
			KGLog.d("MediaCache","调用了createMediaSource");
			createCache();
		}
		return new CacheDataSource(proxy);
	}


}
