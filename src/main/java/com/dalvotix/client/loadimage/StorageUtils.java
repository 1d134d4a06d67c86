package com.dalvotix.client.loadimage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;

/**
 * Storage roots. getRootDir is the external storage; getStorageRoot is the root the user picked
 * for downloads (saved by ImageConfig.saveStorageRoot), else the external storage.
 */
public class StorageUtils {

    static final String PREF_NAME = "LoginPref";
    static final String KEY_STORAGE_ROOT = "storage_root";

    /** Recordings of comments and posts. */
    public static final String RECORD_DIR = getStorageRoot() + File.separator + "5sing" + File.separator + "record" + File.separator;
    /** Downloaded MV material. */
    public static final String MV_CACHE_DIR = getRootDir() + "/songapp/cache/.mv/";

    public static String getRootDir() {
        File dir = Environment.getExternalStorageDirectory();
        return dir != null ? dir.getPath() : "";
    }

    public static String getStorageRoot() {
        Context context = MyApplication.getContext();
        if (context != null) {
            String root = ToolUtils.getPrefValue(PREF_NAME, context, KEY_STORAGE_ROOT, "");
            if (!TextUtils.isEmpty(root)) {
                return root;
            }
        }
        return getRootDir();
    }
}
