/*
 * Shows honor badges and sign-level icons in ImageViews. The honor picture list is read lazily
 * from the application's cached object file and kept in a static field. clearHonorPics drops it,
 * and the next load reads it again. Images load through ImageLoaderManager with shared options,
 * and a badge becomes visible only when its image finishes loading. The class also holds a static
 * cache of spannable text keyed by integer.
 */
package com.dalvotix.client.live.util;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.HonorPic;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dalvotix.client.loadimage.ImageLoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HonorPicLoader {
	private static ArrayList<HonorPic> honorPics;
	/**
	 * Caches in memory and on disk, applies no scaling, uses ARGB_8888, and shows a transparent
	 * drawable while loading and for empty or failed URIs.
	 */
	private static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(false).showImageOnLoading(R.drawable.transparent)
			.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent).build();

	/**
	 * Nulling the field, not only clearing it, makes the next loadHonorPic read the file again.
	 */
	public static void clearHonorPics() {

		if (honorPics != null) {
			honorPics.clear();
			honorPics = null;
		}
	}

	public static void loadHonorPic(int honorType, final ImageView iv) {
		// If the file yields null, the read is repeated on every call.
		if (honorPics == null) {
			honorPics = (ArrayList<HonorPic>) MyApplication.getMyApplication()
					.getHonorPicObjectFileUtil().getObject();

		}

		com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Only a successful load makes the view visible; a failure leaves visibility as
				// the caller set it.
				iv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};
		// With no list or an empty list, the view is left untouched.
		if (null != honorPics && honorPics.size() > 0) {
			// Types 1–4 map to indexes 0–3 and types 6–11 to indexes 4–9; type 5 and any other
			// value give -1. Example: type 7 becomes index 5.
			int index = honorType >= 1 && honorType <= 4 ? honorType - 1
					: honorType >= 6 && honorType <= 11 ? honorType - 2 : -1;
			if (index >= 0 && index < honorPics.size() && honorPics.get(index) != null)
				ImageLoaderManager.getInstance().displayImageWithListener(
						honorPics.get(index).getImage(), iv, displayOptions,
						listener);
			else {
				// INVISIBLE hides the badge but keeps its layout space.
				iv.setVisibility(View.INVISIBLE);
				
			}
				
		}
	}

	public static void hideHonorPic(int honorType, ImageView iv) {
		// honorType is not used. GONE also removes the view's layout space.
		iv.setVisibility(View.GONE);
	}

	public static void setSignLevelIcon(int signdays, ImageView sign) {
		
		// Picks the icon for the highest threshold reached: 365, 90, 30 or 7 days, with sign_5
		// below 7. For example, 45 days gives sign_3.
		if(signdays>=365){
			sign.setImageResource(R.drawable.sign_1);
		}else if(signdays>=90){
			sign.setImageResource(R.drawable.sign_2);
		}else if(signdays>=30){
			sign.setImageResource(R.drawable.sign_3);
		}else if(signdays>=7){
			sign.setImageResource(R.drawable.sign_4);
		}else{
			sign.setImageResource(R.drawable.sign_5);
		}
	}
	
	/**
	 * span内容缓存
	 */
    public static Map<Integer, SpannableStringBuilder> spannableCache = new HashMap<Integer, SpannableStringBuilder>();
}
