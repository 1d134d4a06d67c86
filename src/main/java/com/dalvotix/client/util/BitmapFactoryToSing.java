/*
 * Lazily created shared decoder that applies one Options object, with inSampleSize 5, to resource
 * and file decodes. closeCache drops both the shared instance and its options.
 */
package com.dalvotix.client.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

/**
 * @名称：BitmapFactoryToSing.java
 * @Description: 本地Bitmap初始化Factory <br>
 */
public class BitmapFactoryToSing {
	private static BitmapFactoryToSing instance;
	private Options options;
	
	public static BitmapFactoryToSing getInstance() {
		if (instance == null) {
			instance = new BitmapFactoryToSing();
		}
		return instance;
	}
	
	public BitmapFactoryToSing() {
		options = new Options();
		options.inJustDecodeBounds = false;
		// Android rounds the sample size down to a power of two, so 5 acts as 4: a 1000x800 image
		// decodes to 250x200.
		options.inSampleSize = 5;
	}
	
	public Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id, options);
	}
	
	/**
	 * Uses the caller's options and ignores the shared ones.
	 */
	public Bitmap decodeResource(Resources res, int id, Options opts) {
		return BitmapFactory.decodeResource(res, id, opts);
	}
	
	public Bitmap decodeFile(String pathName) {
		return BitmapFactory.decodeFile(pathName, options);
	}
	
	public void closeCache() {
		// A reference kept from before this call now holds null options and decodes at full size,
		// while getInstance builds a fresh instance with new options.
		instance = null;
		options = null;
	}
}
