package com.dalvotix.client.loadimage;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;

/**
 * Where images, caches, recordings and downloads go. The directory constants extend
 * StorageDirs's; the download folder is the user's choice ("down_path" in LoginPref), else
 * 5sing/download under the storage root.
 */
public class ImageConfig extends StorageDirs {

    public static final String imageDir = IMAGE_DIR;
    public static final String IMAGE_CACHE_DIR = IMAGE_DIR;
    public static final String cacheDir = CACHE_DIR;
    public static final String CACHE_PATH = CACHE_DIR;
    public static final String VIDEO_CACHE_DIR = CACHE_DIR + ".video/";
    /** Arranger recordings. */
    public static final String dirPath = APP_DIR + "record/";
    public static final String ARRANGER_DIR = APP_DIR + "arranger/";

    private static final String KEY_DOWN_PATH = "down_path";

    public static String getStorageRoot() {
        return StorageUtils.getStorageRoot();
    }

    /**
     * Keeps the root that holds the chosen download folder.
     */
    public static void saveStorageRoot(Context context, String root) {
        ToolUtils.writePrefValue(StorageUtils.PREF_NAME, context, StorageUtils.KEY_STORAGE_ROOT, root);
    }

    public static String getDownloadPath() {
        Context context = MyApplication.getContext();
        String path = context != null ? ToolUtils.getPrefValue(StorageUtils.PREF_NAME, context, KEY_DOWN_PATH, "") : "";
        if (TextUtils.isEmpty(path)) {
            path = getStorageRoot() + "/5sing/download/";
        }
        return path;
    }

    /**
     * getDownloadPath ending in a separator.
     */
    public static String getDownloadDir() {
        String path = getDownloadPath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * Free bytes on the volume of the download folder (or its nearest existing parent).
     */
    public static long getAvailableSpace() {
        File dir = new File(getDownloadPath());
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
