/*
 * Downloads an image over HTTP with the Apache client, decodes it, and stores it in a memory cache
 * and a file cache. It then tells an optional Displayer whether the load succeeded or failed. Each
 * call builds its own client and shuts its connection manager down at the end. FlushedInputStream
 * lets decoding skip bytes reliably.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageGetFromHttp {

	private static final String LOG_TAG = "ImageGetFromHttp";	

	
	public static  void downloadBitmap(Context context, String url,Displayer displayer,ImageMemoryCache cache,ImageFileCache fileCache,View v) {
		// A null cache is replaced by a new instance that is used for this call only.
		if(cache==null){
			cache = new ImageMemoryCache(context);
		}
		if(fileCache==null){
			fileCache = new ImageFileCache();
			
		}
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);
		// Set only after decoding and both cache writes succeed. The finally blocks check it to
		// report failure.
		boolean loaded = false;

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// A non-200 status is only logged, and the body is still decoded.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					final Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
					cache.addBitmapToCache(url, bitmap);
					fileCache.saveBitmap(bitmap, url);
					loaded = true;
					if(displayer!=null){
						displayer.loadCompletedisplay(bitmap,url,v);    		
					}					
				}finally{
					if(displayer!=null && !loaded){
						displayer.loadFailDisplay(null,url,v);    		    
					}
					if (inputStream != null) {
						inputStream.close();
					}
					// Closing the stream and consuming the entity release the connection back to
					// the client.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Aborting the request frees its connection before the failure is reported.
			getRequest.abort();
			if(displayer!=null){
				displayer.loadFailDisplay(null,url,v);    		
			}
			Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			if(displayer!=null){
				displayer.loadFailDisplay(null,url,v);    		
			}
			Log.w(LOG_TAG, "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			if(displayer!=null && !loaded){
				displayer.loadFailDisplay(null,url,v);    		
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * skip keeps going until n bytes are skipped or EOF is reached. If the wrapped skip returns 0,
	 * it reads one byte to tell progress apart from EOF. For example, with n = 10: a skip of 4,
	 * then 0 followed by a byte read (total 5), then a skip of 5 returns 10.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int checkByte = read();
					if (checkByte < 0) {
						break;  // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
