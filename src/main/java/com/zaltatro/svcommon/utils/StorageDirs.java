/*
 * Resolves files inside an app cache directory, choosing the internal or external cache from the
 * storage state.
 */
package com.zaltatro.svcommon.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
    /**
     * Computed once at class load and ends with a slash, so TEST_DM_PATH is this root plus
     * testDM/.
     */
    public static final String EXTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    public static final String TEST_DM_PATH = EXTERNAL_ROOT_PATH + "testDM/";


    /**
     * The internal cache is used only when external storage is not mounted and is removable. If
     * reading the external cache path throws, for example because getExternalCacheDir returned
     * null, the file goes to the internal cache; getSongFile gives <cache>/song.
     */
    public static File getStorageFile(Context context, String fileName) {
        try {
            String storagePath = null;
            // 外部存储未挂载且可移除时使用内部缓存目录
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isStorageRemovable()) {
                storagePath = context.getCacheDir().getAbsolutePath();
            } else {
                storagePath = getExternalCacheDirectory(context).getAbsolutePath();
            }
            return new File(storagePath + File.separator + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return new File(context.getCacheDir(), fileName);

        }
    }

    public static File getSongFile(Context context) {
        return getStorageFile(context, "song");
    }

    public static boolean isStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalCacheDirectory(Context context) {
        return context.getExternalCacheDir();
    }

}
