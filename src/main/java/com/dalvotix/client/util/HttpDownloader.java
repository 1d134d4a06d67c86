/*
 * Turns an image into a Bitmap, either fetched over HTTP (downfile) or decoded from Base64 text
 * (SaveBase64String), and writes it through FileUtils under path and fileName. Both methods return
 * 1 without doing any work when that file already exists, and -1 when saveBitmap reports -1. The
 * Base64 path also returns -1 for null input or any exception, and after saving it registers the
 * image with the system gallery. The network stream comes from getInputStream and passes through
 * FlushedInputStream before decoding.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader {
	private URL url =null;
	FileUtils fileUtils=new FileUtils();

	public int downfile(String urlstr, String path, String fileName) {

		// The check joins path and fileName directly; a hit returns 1 before any network call is
		// made.
		if(fileUtils.isFileExist(path + fileName)){
			return 1;
		}else{

			try {
				InputStream inputStream = getInputStream(urlstr);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
				} finally {
					inputStream.close();
				}
				if(fileUtils.saveBitmap(bitmap, path, fileName)==-1){
					return -1;
				}
			} catch (IOException e) {
				// An IOException from the request or from close is only logged, so the method
				// falls through and returns 0.
				e.printStackTrace();
			}

		}

		return 0;
	}

	/**
	 * @param string  Base64编码的图片String
	 * @param path	  SD卡路径
	 * @param fileName 文件名称
	 * @return 状态码
	 */
	public int SaveBase64String(Context context, String string, String path, String fileName) {

		if(fileUtils.isFileExist(path + fileName)){
			return 1;
		}else{

			try {
				if (string == null) {
					return -1;
				}
				// stringtoBitmap returns null rather than throwing when the text or the image
				// bytes cannot be decoded.
				Bitmap bitmap = stringtoBitmap(string);
				if(fileUtils.saveBitmap(bitmap, path, fileName)==-1){
					return -1;
				}else{
					File file=new File(path + "/" + fileName);

					try {
					//把文件插入到系统图库
						MediaStore.Images.Media.insertImage(context.getContentResolver(),
						file.getAbsolutePath(), fileName, null);

					} catch (FileNotFoundException e) {
					e.printStackTrace();
					}

					// 通知图库更新
					if (Build.VERSION.SDK_INT >= 19) {
						MediaScannerConnection.scanFile(
							context, new String[]{file.getAbsolutePath() }, null, null);

						} else {
						Intent intent;
						// A directory triggers a rescan of all external storage through the media
						// provider's receiver; a single file gets a per-file scan request.
						if (file.isDirectory()) {
							intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
							intent.setClassName("com.android.providers.media",
												"com.android.providers.media.MediaScannerReceiver");
							intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
							} else {
							intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(file));
							}
							context.sendBroadcast(intent);

						}
					}



				}catch(Exception e){
					e.printStackTrace();
					return -1;
				}

		}

		return 0;
	}

	/**
	 * Stream wrapper whose skip keeps going until n bytes are skipped or EOF; when the inner skip
	 * returns 0, it reads one byte to tell a stall from the end. Example: n=100, inner skip gives
	 * 60 then 0, read succeeds, so the total is 61 and the loop continues for the remaining 39.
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
					int myByte = read();
					if (myByte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	public static Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(string,
					Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Executes synchronously with a 30000 timeout and returns the raw body stream without checking
	 * the status code; the caller must close it.
	 */
	public InputStream getInputStream(String urlstr) throws IOException {

		Request.Builder builder = new Request.Builder();
		builder.url(urlstr);
		Response response = OkHttpClientUtil.getInstall().getHttpBuilder(30000, urlstr).build().newCall(builder.build()).execute();

		return response.body().byteStream();
	}
}
