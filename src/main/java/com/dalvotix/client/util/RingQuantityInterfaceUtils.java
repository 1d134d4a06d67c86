/*
 * Hands a song off to a separate ringtone app, or to a web page when that app cannot be opened.
 * invokeKGRing picks the route by checking whether the package is installed. ShowAppToMakeActivity
 * launches an explicit activity with the song details as intent extras. OpenDownloadBrowser first
 * writes the same details as JSON to a file on external storage, then opens the web URL. Each
 * app-launch failure falls back to the browser route, and a failure there only shows a toast.
 */
package com.dalvotix.client.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.coolshot.file.FileUtils2;

import org.json.JSONObject;

/**
 * description: 铃声相关接口调用的公共类
 */

public class RingQuantityInterfaceUtils {

    /**
     * Base for the browser fallback; the song name is encoded and appended to it.
     */
    private static final String H5 = "https://ringweb.example/m/kgm/push/Pradar.html?content=";

    /**
     * The JSON handoff file lives in this folder at the root of external storage; saveNavTransData
     * creates the folder before each write.
     */
    private static final String share_config_dir = Environment.getExternalStorageDirectory() + "/KugouRing_share/";
    private static final String share_config_file = share_config_dir + ".nav_trans_data";
    /**
     * Values for navPageTo, sent both as the nav_page_to extra and as the JSON field of the same
     * name.
     */
    public static final String NAV_PAGE_CUT_MUSIC = "1";//裁剪音频页面
    public static final String NAV_PAGE_SEARCH_MUSIC = "2";//搜索页面
    private static final String activity_make_music_path = "com.zaltatro.android.ringtone.activity.WecomeActivity";
    private static final String ringtoneAppPackage = "com.zaltatro.android.ringtone";
    /**
     * Values for sourceType, sent both as the source_type extra and as the JSON field.
     */
    public static final String SOURCE_TYPE_KTV_SING = "1";//ktv
    public static final String SOURCE_TYPE_5SING = "3";//5sing
    public static final String SOURCE_TYPE_SHIQUTOUCH = "2";//识曲头条

    public static void OpenDownloadBrowser(Context context, String baseUrl, int code, String navPageTo, String song_url, String local_file_path, String extension, String song_name, String singer_name, String sourceType) {
        try {
            // The details are saved before the URL is built, so the file is written even if no
            // browser can open the page. saveNavTransData catches its own errors, so it never
            // stops the launch.
            saveNavTransData(navPageTo, song_url, local_file_path, song_name, singer_name, sourceType);
            // The song name is URI-encoded before being appended, so it arrives at the page as the
            // query value. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            String url = baseUrl + Uri.encode(song_name);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, including no app handling ACTION_VIEW, ends here with only a toast.
            Toast.makeText(context, "无法下载，请先安装浏览器", Toast.LENGTH_LONG).show();
        }
    }

    public static void ShowAppToMakeActivity(Context context, String pckName, String ActiviyPath,
                                             String baseUrl, int code, String navPageTo, String song_url, String local_file_path, String extension, String song_name, String singer_name, String sourceType) {
        Intent action = new Intent();
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        action.setComponent(new ComponentName(pckName, ActiviyPath));
        // Resolving the explicit component first tells whether the target activity exists without
        // throwing; a null result sends the user to the web page instead.
        ActivityInfo mActivityinfo = action.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);

        if (mActivityinfo == null) {
            // 跳转H5页面
            OpenDownloadBrowser(context, baseUrl, code, navPageTo, song_url, local_file_path, extension, song_name, singer_name, sourceType);
        } else {
            try {
                // Null or empty values are not added as extras, while source_type is always put,
                // even when it is null.
                if (!TextUtils.isEmpty(navPageTo)) {
                    action.putExtra("nav_page_to", navPageTo);
                }
                if (!TextUtils.isEmpty(song_url)) {
                    action.putExtra("song_url", song_url);
                }
                if (!TextUtils.isEmpty(local_file_path)) {
                    action.putExtra("local_file_path", local_file_path);
                }
                if (!TextUtils.isEmpty(extension)) {
                    action.putExtra("extension", extension);
                }
                if (!TextUtils.isEmpty(song_name)) {
                    action.putExtra("song_name", song_name);
                }
                if (!TextUtils.isEmpty(singer_name)) {
                    action.putExtra("singer_name", singer_name);
                }
                action.putExtra("source_type", sourceType);
                context.startActivity(action);
            } catch (Throwable e) {
                OpenDownloadBrowser(context, baseUrl, code, navPageTo, song_url, local_file_path, extension, song_name, singer_name, sourceType);
            }
        }

    }

    /**
     * Looks up only the fixed ringtone package; any exception, not just NameNotFoundException,
     * counts as not installed.
     */
    public static boolean isAppInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(ringtoneAppPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        } catch (Exception e) {
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Always passes the fixed package, activity and web base with code 0. An exception thrown on
     * the app route also ends in the browser route.
     */
    public static void invokeKGRing(Context context, String navPageTo, String song_url, String local_file_path, String extension, String song_name, String singer_name, String sourceType) {
        try {
            if (RingQuantityInterfaceUtils.isAppInstalled(context)) {
                ShowAppToMakeActivity(context, ringtoneAppPackage,
                        activity_make_music_path,
                        H5, 0, navPageTo, song_url, local_file_path, extension, song_name, singer_name, sourceType);
            } else {
                OpenDownloadBrowser(context, H5, 0,
                        navPageTo, song_url, local_file_path, extension, song_name, singer_name, sourceType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            OpenDownloadBrowser(context, H5, 0,
                    navPageTo, song_url, local_file_path, extension, song_name, singer_name, sourceType);
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so missing details are simply absent from
     * the saved object.
     */
    public static void saveNavTransData(String navPageTo, String song_url, String local_file_path, String song_name, String singer_name, String sourceType) {
        try {
            FileUtils2.mkdirs(RingQuantityInterfaceUtils.share_config_dir);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("singer_name", singer_name);
            jsonObject.put("song_name", song_name);
            jsonObject.put("song_url", song_url);
            jsonObject.put("local_file_path", local_file_path);
            jsonObject.put("nav_page_to", navPageTo);
            jsonObject.put("source_type", sourceType);
            FileUtils2.writeText(RingQuantityInterfaceUtils.share_config_file, jsonObject.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
