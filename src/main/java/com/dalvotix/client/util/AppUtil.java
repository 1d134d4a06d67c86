package com.dalvotix.client.util;

import com.zaltatro.framework.component.base.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Helpers of the older screens: toasts, network state, sizes, image urls, stored objects and
 * preference values. Most hand on to ToolUtils.
 */
public class AppUtil {

    public static void showToast(Context context, CharSequence msg) {
        ToolUtils.showToast(context, msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ToolUtils.checkNetwork(context);
    }

    public static int dip2px(Context context, float dp) {
        return ToolUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ToolUtils.getWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ToolUtils.getHeight(context);
    }

    /** Image url sized for the screen. */
    public static String getImageUrl(String url, Context context) {
        return ToolUtils.getPhoto(url, context);
    }

    /** Small image url for lists. */
    public static String getThumbnailUrl(String url, Context context) {
        return ToolUtils.getPhoto(url, 200, 200);
    }

    public static String getSizedImageUrl(String url, int width, int height) {
        return ToolUtils.getPhoto(url, width, height);
    }

    /** Server text with its HTML entities turned back into characters. */
    public static String decodeText(String text) {
        return ToolUtils.StrReplace(text);
    }

    /** Text without HTML tags. */
    public static String filterText(String text) {
        return ToolUtils.splitAndFilterString(text);
    }

    /** Text with HTML line breaks as new lines and tags removed. */
    public static CharSequence formatText(String text) {
        return ToolUtils.splitAndFilterString(ToolUtils.StrReplace(text));
    }

    /** A name for a title bar: trimmed, at most 12 characters and then "...". */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        String t = title.trim();
        return t.length() > 12 ? t.substring(0, 12) + "..." : t;
    }

    /** Text with its emotion tokens drawn as images of the given size. */
    public static CharSequence buildEmotionText(Context context, String text, int size) {
        return ToolUtils.convertNormalStringToSpannableString(context, text, size);
    }

    /** Server time (seconds or milliseconds, as text) in milliseconds. */
    public static long toTimeMillis(String time) {
        return ToolUtils.getServierTime(time);
    }

    public static boolean isNumeric(String str) {
        return ToolUtils.isNumeric(str);
    }

    public static boolean hasSdCard() {
        return ToolUtils.isExistSdcard();
    }

    /**
     * Downloads may start on wifi, or on a mobile network when the user has turned off the
     * mobile data warning (LoginPref net_worker).
     */
    public static boolean canDownload() {
        Context context = BaseApplication.getBaseContext();
        if (context == null) {
            return false;
        }
        if ("wifi".equals(ToolUtils.checkNetworkInfo(context))) {
            return true;
        }
        return ToolUtils.checkNetwork(context) && !ToolUtils.getPrefValue("LoginPref", context, "net_worker", true);
    }

    public static int getInt(String prefName, Context context, String key, int def) {
        return ToolUtils.getPrefValue(prefName, context, key, def);
    }

    public static void saveString(String prefName, Context context, String key, String value) {
        ToolUtils.writePrefValue(prefName, context, key, value);
    }

    /** The object stored in the app's private file, null when there is none. */
    public static Object readObject(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        return new JavaObjectFileUtil<Object>(context, fileName).getObject();
    }

    public static void saveObject(Context context, String fileName, Object object) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        new JavaObjectFileUtil<Object>(context, fileName).saveObject(object);
    }

    /** Lets the user pick a photo from the gallery; the result comes back with requestCode. */
    public static void showPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToolUtils.showToast(activity, "没有可用的相册");
        }
    }
}
