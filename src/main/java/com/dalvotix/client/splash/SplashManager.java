/*
 * Turns the JSON array returned by SplashApi into SplashImage objects, and stores and reads each
 * image's display rules in the "splashImages" preference group. Keys there carry the image index
 * as a suffix (begin0, path0, and so on), plus a shared count. saveSplashImage writes one index's
 * keys. hasValidImage reads them back and decides whether that image may show today. Any date
 * parse failure clears the whole group, so later checks see a count of 0.
 */
package com.dalvotix.client.splash;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理splash的类, 负责处理SplashApi的返回和sharedPreferences中关于splash的存取
 * 
 */
public class SplashManager {

	private static SplashManager instance;

	private SplashManager() {
	}

	public static SplashManager getInstance() {
		if (instance == null)
			instance = new SplashManager();
		return instance;
	}

	/**
	 * A null response throws IOException. An empty response, text not wrapped in [ and ], or an
	 * empty array returns null rather than an empty list.
	 */
	public ArrayList<SplashImage> requestSplashImages(int screen, boolean needLong, Context context) throws JSONException, ClientProtocolException, IOException, ServerException, TaggedException {
		int i;
		String json = SplashApi.getInstance().fetchWelcomePicJson(screen, needLong,context);
		if (json == null) {
			throw new IOException("返回数据为null");
		}
		if (!TextUtils.isEmpty(json)) {
			// Only the first and last characters are checked here. Malformed content in between
			// surfaces as a JSONException from the constructor.
			if (json.subSequence(0, 1).equals("[")
					&& json.subSequence(json.length() - 1, json.length())
							.equals("]")) {
				JSONArray ary = new JSONArray(json);
				if (ary.length() > 0) {
					ArrayList<SplashImage> list = new ArrayList<SplashImage>();
					for (i = 0; i < ary.length(); i++) {
						KGLog.d("获取闪屏页图片.....");
						JSONObject o = ary.getJSONObject(i);
						SplashImage info = new SplashImage();
						// A field that is missing or JSON null is skipped, leaving the SplashImage
						// default in place.
						if (!o.isNull("pic")) {
							info.setPic(o.getString("pic"));
						}
						if (!o.isNull("begin"))
							info.setBegin(o.getLong("begin"));
						if (!o.isNull("end"))
							info.setEnd(o.getLong("end"));
						if (!o.isNull("days")) {
							info.setDays(o.getInt("days"));
						}
						if (!o.isNull("url_type")) {
							info.setUrlType(o.getString("url_type"));
						}
						if (!o.isNull("url")) {
							info.setUrl(o.getString("url"));
						}
						// Expire defaults to 3 when absent.
						if (!o.isNull("expire")) {
							info.setSeconds(o.getInt("expire"));
						}else{
							info.setSeconds(3);
						}
						list.add(info);
					}
					return list;
				}
			}
		}
		return null;
	}

	// 获取缓存的图片数量
	public int getImageCount(Context context) {
		// Returns 0 when nothing has been saved or the group was cleared.
		KGLog.d("entry", "0");
		return ToolUtils.getPrefValue("splashImages", context,
				"count", 0);
	}

	// 判断缓存中第i张图片当前是否可以展示
	public boolean hasValidImage(Context context, int i) {
		// A zero count short-circuits before any per-index keys are read.
		if (getImageCount(context) == 0) {
			KGLog.d("entry", "1");
			return false;
		}
		// 取出图片位置
		String path = "";
		// 取出图片播放属性
		int days = ToolUtils.getPrefValue("splashImages", context,
				"days" + i, 0);
		// Image i shows only when 0 <= over < days. For example, with days 3, over values 0, 1 and
		// 2 pass and 3 fails. A missing days key gives 0, which rejects every over.
		String getdate = ToolUtils.getPrefValue("splashImages",
				context, "getdate" + i, "2000-01-01");
		try {
			int over = DateUtil.overDays(getdate, DateUtil.getLocalDate());
			KGLog.d("entry", over + ":" + days);
			if (over < 0 || over >= days) {
				// 不符合展示天数
				KGLog.d("entry", "2");
				return false;
			}
		} catch (ParseException e) {
			// The whole group is cleared, not just index i.
			e.printStackTrace();
			ToolUtils.clearPrefValue("splashImages", context);
			KGLog.d("entry", "3");
			return false;
		}

		String begin = ToolUtils.getPrefValue("splashImages",
				context, "begin" + i, "2000-01-01");
		String end = ToolUtils.getPrefValue("splashImages", context,
				"end" + i, "2000-01-01");
		try {
			// A second check, independent of the day counter, requires today to fall inside the
			// stored begin/end window.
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
		path = ToolUtils.getPrefValue("splashImages", context, "path"
				+ i, "");

		// The cached picture must also exist on disk. A missing path key yields "", which becomes
		// File("").
		File file = new File(path);
		KGLog.d("entry", "6");
		if (file.exists()) {
			KGLog.d("entry", "7");
			return true;
		} else {
			return false;
		}
	}

	// 缓存已经下载好的图片信息
	public void saveSplashImage(Context context, int i, SplashImage imageInfo,
			int totalCount, String path) {

		// The count is overwritten on every call, so each image of a batch should be saved with
		// the same totalCount.
		ToolUtils.writePrefValue("splashImages", context, "count",
				totalCount);
		// Begin and end are stored as date strings so hasValidImage can pass them straight to
		// isInDate.
		ToolUtils.writePrefValue("splashImages", context, "begin" + i,
				DateUtil.getStrTime(imageInfo.getBegin()));
		ToolUtils.writePrefValue("splashImages", context, "end" + i,
				DateUtil.getStrTime(imageInfo.getEnd()));
		ToolUtils.writePrefValue("splashImages", context, "days" + i,
				imageInfo.getDays());
		ToolUtils.writePrefValue("splashImages", context, "seconds"
				+ i, imageInfo.getSeconds());
		ToolUtils.writePrefValue("splashImages", context, "path" + i,
				path);
		ToolUtils.writePrefValue("splashImages", context, "type" + i,
				imageInfo.getUrlType());
		ToolUtils.writePrefValue("splashImages", context, "url_data"
				+ i, imageInfo.getUrl());
		ToolUtils.writePrefValue("splashImages", context, "pic" + i,
				imageInfo.getPic());
		try {
			// getdate starts the day counter. It is today if the window already covers today,
			// otherwise the begin date. For example, with a begin date two days ahead, over is -2
			// today and the image stays hidden until then.
			if (DateUtil.isInDate(
					DateUtil.getStrTime(imageInfo.getBegin()),
					DateUtil.getStrTime(imageInfo.getEnd()),
					DateUtil.getLocalDate())) {
				ToolUtils.writePrefValue("splashImages", context,
						"getdate" + i, DateUtil.getLocalDate());
			} else {
				ToolUtils.writePrefValue("splashImages", context,
						"getdate" + i,
						DateUtil.getStrTime(imageInfo.getBegin()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// The keys written above for this and earlier images are lost too.
			ToolUtils.clearPrefValue("splashImages", context);
		}
	}

}
