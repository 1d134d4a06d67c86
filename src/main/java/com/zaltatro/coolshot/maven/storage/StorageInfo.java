/*
 * Queries the external storage root through a new StatFs on every call and divides bytes by
 * 1024×1024 as doubles, so 1,572,864 available bytes reads as 1.5.
 */
package com.zaltatro.coolshot.maven.storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free and total size of the external storage, in MB.
 */
public class StorageInfo {

    public static double getFreeSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes() / (1024d * 1024d);
    }

    public static double getTotalSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes() / (1024d * 1024d);
    }
}
