/*
 * Turns the splash JSON into SplashImage objects, keeps a per-index cache of them in the
 * splashImages preferences store, and decides from that cache whether an entry may be shown today.
 * loadSplashImages fetches and parses; saveImage writes one entry's fields under keys suffixed
 * with its index, plus a shared count; isImageValid reads those keys back and checks the count,
 * the days window, the begin/end range and that the image file exists. Stored dates that fail to
 * parse clear the store.
 */
package com.dalvotix.client.splash;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏API返回业务逻辑
 * 
 */
public class SplashImageManager {

	private static SplashImageManager instance;
	private SplashImageManager(){}
	public static SplashImageManager getInstance(){
		if(instance==null){
			instance= new SplashImageManager();
		}
		return instance;
	}

	/**
	 * 获取所有闪屏广告
	 */
	public ArrayList<SplashImage> loadSplashImages(int screen, boolean needLong, Context context) throws JSONException, IOException, TaggedException {
		String json = SplashImageApi.getInstance().fetchSplashJson(screen,needLong,context);
		if (json == null) {
			throw new IOException("返回数据为null");
		}
		if (!TextUtils.isEmpty(json)) {
			// Only a first character '[' and a last character ']' are accepted, so a body with
			// surrounding whitespace or a JSON object returns null without parsing.
			if (json.subSequence(0, 1).equals("[") && json.subSequence(json.length() - 1, json.length()).equals("]")) {
				JSONArray array = new JSONArray(json);
				if (array.length() > 0) {
					ArrayList<SplashImage> images = new ArrayList<SplashImage>();
					for (int i = 0; i < array.length(); i++) {
						KGLog.d("获取闪屏页图片.....");
						JSONObject data = array.getJSONObject(i);
						SplashImage image = new SplashImage();
						if (!data.isNull("pic")) {
							image.setPic(data.getString("pic"));
						}
						if (!data.isNull("begin")) {
							image.setBegin(data.getLong("begin"));
						}
						if (!data.isNull("end")) {
							image.setEnd(data.getLong("end"));
						}
						if (!data.isNull("days")) {
							image.setDays(data.getInt("days"));
						}
						if (!data.isNull("url_type")) {
							image.setUrlType(data.getString("url_type"));
						}
						if (!data.isNull("url")) {
							image.setUrl(data.getString("url"));
						}
						if (!data.isNull("expire")) {
							image.setSeconds(data.getInt("expire"));
						}else{
							image.setSeconds(3);
						}
						images.add(image);
					}
					return images;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the count written by saveImage; 0 when nothing has been saved.
	 */
	public int getImageCount(Context context){
		KGLog.d("entry", "0");
		return ToolUtils.getPrefValue("splashImages", context,"count", 0);
	}

	/**
	 * Checks run in order and the first failure returns false: no stored count, the days window,
	 * the begin/end range, then the file at the stored path.
	 */
	public boolean isImageValid(Context context,int index){
		if(getImageCount(context)==0){
			KGLog.d("entry", "1");
			return false;
		}
		// Missing keys fall back to days 0 and a fixed early date, and with days 0 any
		// non-negative n fails the next check.
		int days = ToolUtils.getPrefValue("splashImages", context,"days"+index, 0);
		String getDate = ToolUtils.getPrefValue("splashImages", context,"getdate"+index, "2000-01-01");
		try {
			int n = DateUtil.overDays(getDate, DateUtil.getLocalDate());
            KGLog.d("entry", n + ":" + days);
			// n is the days from getdate to today as computed by DateUtil.overDays; with days 3, n
			// of 0 to 2 passes, 3 fails, and a negative n fails too.
			if(n<0 ||  n >= days){
                KGLog.d("entry", "2");
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// A stored date that cannot be parsed clears the whole splashImages store, not just
			// this index.
			ToolUtils.clearPrefValue("splashImages", context);
			KGLog.d("entry", "3");
			return false;
		}

		String begin = ToolUtils.getPrefValue("splashImages", context,"begin"+index, "2000-01-01");
		String end = ToolUtils.getPrefValue("splashImages", context,"end"+index, "2000-01-01");

		try {
			if (!DateUtil.isInDate(begin, end, DateUtil.getLocalDate())) {
				KGLog.d("entry", "4");
				return false;
			}
		} catch (ParseException e) {
            KGLog.d("entry", "5");
			e.printStackTrace();
			ToolUtils.clearPrefValue("splashImages", context);
			return false;
		}

		// The empty default path names no file, so a missing path entry makes exists() false.
		String path = ToolUtils.getPrefValue("splashImages", context,"path"+index, "");
		File file = new File(path);

        KGLog.d("entry","6");
		if (!file.exists()) {
			return false;
		}

        KGLog.d("entry", "7");

		return true;
	}

	/**
	 * count is overwritten on every call with the value passed, so the last call decides the
	 * stored total for all indexes.
	 */
	public void saveImage(Context context,int index,SplashImage image,int count,String path){
		ToolUtils.writePrefValue("splashImages", context,"count", count);
		ToolUtils.writePrefValue("splashImages", context,"begin"+index, DateUtil.getStrTime(image.getBegin()));
		ToolUtils.writePrefValue("splashImages", context,"end"+index,DateUtil.getStrTime(image.getEnd()));
		ToolUtils.writePrefValue("splashImages", context,"days"+index, image.getDays());
		ToolUtils.writePrefValue("splashImages", context,"seconds"+index, image.getSeconds());
		ToolUtils.writePrefValue("splashImages", context,"path"+index, path);
		ToolUtils.writePrefValue("splashImages", context,"type"+index, image.getUrlType());
		ToolUtils.writePrefValue("splashImages", context,"url_data"+index, image.getUrl());
		ToolUtils.writePrefValue("splashImages", context,"pic"+index, image.getPic());
		//保存最后一次请求的时候日期,如果之前是可显示的,那么为当天日期,否则为开始展示日期
		try {
			// For example, if today lies between begin and end, getdate becomes today; otherwise
			// it becomes the begin date, so n in isImageValid counts from the start of the range
			// rather than from the save date.
			boolean flag = DateUtil.isInDate(DateUtil.getStrTime(image.getBegin()), DateUtil.getStrTime(image.getEnd()), DateUtil.getLocalDate());
			if(flag){
				ToolUtils.writePrefValue("splashImages", context,"getdate"+index, DateUtil.getLocalDate());
			}else{
				ToolUtils.writePrefValue("splashImages", context,"getdate"+index, DateUtil.getStrTime(image.getBegin()));
			}

		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure here clears every stored entry, including the fields just written
			// above.
			ToolUtils.clearPrefValue("splashImages", context);
		}

	}
}
