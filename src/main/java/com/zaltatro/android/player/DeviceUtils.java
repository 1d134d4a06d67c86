/*
 * Static helpers that report device state for the player: storage locations and free space,
 * network kind and APN label, whether a named service is running, and recursive file deletion.
 * Storage discovery runs the shell mount command, filters its lines down to SD-style mounts, and
 * getStoragePaths then moves the primary external directory to the front of that list. Network
 * classification reads the active connection and, for links that are not Wi-Fi, the phone
 * sub-type, and getApn and hasNetwork build on that label. The methods keep no state of their own
 * between calls.
 */
package com.zaltatro.android.player;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvotix.client.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    /**
     * The SD card's root, or null when no card is mounted.
     */
    public static String getPlaceholder() {
        // The mount state is checked first, so a path is handed out only when the card can be
        // used.
        return isExternalStorageMounted() ? getExternalStoragePath() : null;
    }

    public static final ArrayList<Object> emptyObjects = new ArrayList<>(0);

    public static String defaultHost = "10.0.0.172";

    /**
     * 获取外部存储目录
     *
     * @return 外部存储目录
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取挂载了文件系统的外部存储路径
     *
     * @return 存储路径
     */
    public static ArrayList<String> getMountedStoragePaths() {
        ArrayList<String> mountedPaths = new ArrayList<>();
        try {

            // The primary path is read before the command runs, so it can be appended at the end
            // even when parsing finds nothing.
            String externalStorage = getExternalStoragePath();
            Process process = null;
            try {
                // Each line the mount command prints describes one mounted filesystem, and the
                // lines are read one at a time from its standard output.
                process = Runtime.getRuntime().exec("mount");
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    // These filters match the substring anywhere in the line, including the device
                    // name and options, so any line that mentions one of these words is dropped
                    // even when its mount point looks like a card.
                    if (line.contains("secure"))
                        continue;
                    if (line.contains("asec"))
                        continue;
                    if (line.contains("media"))
                        continue;
                    if (line.contains("system"))
                        continue;
                    if (line.contains("cache"))
                        continue;
                    if (line.contains("sys"))
                        continue;
                    if (line.contains("data"))
                        continue;
                    if (line.contains("tmpfs"))
                        continue;
                    if (line.contains("shell"))
                        continue;
                    if (line.contains("root"))
                        continue;
                    if (line.contains("acct"))
                        continue;
                    if (line.contains("proc"))
                        continue;
                    if (line.contains("misc"))
                        continue;
                    if (line.contains("obb"))
                        continue;

                    // Only FAT, FUSE or NTFS lines remain, and the second space-separated column
                    // is taken as the mount point; for example, '/dev/block/vold/179:1 /mnt/sdcard
                    // vfat rw 0 0' yields '/mnt/sdcard', which is kept because it contains 'sd'
                    // and is not listed yet.
                    if (line.contains("fat") || line.contains("fuse")
                            || line.contains("ntfs")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1) {
                            String mountPath = columns[1];
                            if (mountPath != null
                                    && !mountedPaths.contains(mountPath)
                                    && mountPath.contains("sd")) {
                                mountedPaths.add(columns[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when reading throws: all three streams are closed and the child
                // process is destroyed so it does not outlive the call.
                if (process != null) {
                    try {
                        process.getInputStream().close();
                        process.getErrorStream().close();
                        process.getOutputStream().close();
                    } catch (Exception ignored) {
                    }
                    process.destroy();
                }
            }
            // The primary external path is added if parsing missed it, so the result normally ends
            // with it. If a step outside the inner try fails, the list can come back empty.
            if (!mountedPaths.contains(externalStorage)) {
                mountedPaths.add(externalStorage);
            }
        } catch (Exception e) {
        }

        return mountedPaths;
    }

    /**
     * 获取存储路径
     *
     * @return 具体的存储路径
     */
    public static ArrayList<String> getStoragePaths() {
        ArrayList<String> mounts = new ArrayList<>();
        ArrayList<String> sd;
        sd = getMountedStoragePaths();
        try {
            // With two or more paths, the entry equal to the primary external directory is moved
            // to index 0; for example, ['/mnt/ext_sd', '/mnt/sdcard'] becomes ['/mnt/sdcard',
            // '/mnt/ext_sd'].
            if (sd.size() >= 2) {
                for (int i = 0; i < sd.size(); i++) {
                    String value = sd.get(i);
                    if (value.equals(Environment.getExternalStorageDirectory()
                            .toString())) {
                        if (i != 0) {
                            sd.remove(i);
                            sd.add(0, value);
                        }
                    }
                }
            }
            if (sd.size() <= 1) {
                mounts.size();
            }
        } catch (Exception e) {
        }
        // Returns the list from getMountedStoragePaths, reordered in place.
        return sd;
    }


    /**
     * A null context or any failure counts as connected. Otherwise this returns false only when
     * getNetworkType reports 'unknown'.
     */
    public static boolean hasNetwork(Context context) {
        if (context == null) {
            return true;
        }

        try {
            String nt = getNetworkType(context);
            return !"unknown".endsWith(nt);

        } catch (Exception ex) {

        }
        return true;
    }

    public static boolean isCmwap(Context context) {
        String apn = getApn(context);
        if ("cmwap".equals(apn))
            return true;

        return false;
    }

    /**
     * Returns 'unknown' when there is no active network or it is not available, and 'wifi' for a
     * Wi-Fi link. Any other link is labelled by its phone sub-type.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String type = "unknown";
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return type;
        }

        if (!networkInfo.isAvailable()) {
            return type;
        }

        switch (com.zaltatro.android.qmethod.pandoraex.c.h.a(networkInfo)) {
            case ConnectivityManager.TYPE_WIFI:
                type = "wifi";
                break;
            default:
                // 按电话网络类型区分 3G / 4G / 2G
                int subType = getPhoneNetworkType(context);
                if (subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                    type = "3G";
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    type = "4G";
                }
                else if (com.zaltatro.android.qmethod.pandoraex.c.h.a(networkInfo) == ConnectivityManager.TYPE_MOBILE) {
                    type = "2G";
                } else {
                    type = "4G";
                }
                break;
        }

        return type;
    }

    /**
     * 电话网络类型
     *
     * @param context
     * @return
     */
    public static int getPhoneNetworkType(Context context) {
        // Returns 0 on API level 30 (R) and above, when READ_PHONE_STATE is not granted, or when
        // the lookup throws. A 0 matches none of the 3G or LTE constants tested by getNetworkType.
        int subType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return subType;
        TelephonyManager tm;
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subType = com.zaltatro.android.qmethod.pandoraex.c.h.a(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subType;
    }

    /**
     * 获取默认的apn
     *
     * @return
     */
    public static synchronized String getDefaultApn(Context context) {
        // The context is not used, and the same label is returned on every call.
        String def = "cmnet";
        return def;
    }

    /**
     * 获取apn
     */
    public static String getApn(Context context) {
        // A '2G' network takes its value from getDefaultApn, which also gives 'cmnet', so the
        // result is the same for every network type.
        String apn = "cmnet";
        if (getNetworkType(context).equals("2G")) {
            apn = getDefaultApn(context);
        }
        return apn;
    }

    /**
     * Deletes every file below dirPath, recursing into subdirectories but keeping the directories
     * themselves. The only file kept is the one whose absolute path equals delFile. Returns false
     * when dirPath is missing, is not a directory, or cannot be listed.
     */
    public static boolean deleteFilesExcept(String dirPath, String delFile) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return false;
        }

        if (!file.isDirectory()) {
            return false;
        }

        String[] tempList = file.list();
        if (tempList == null) {
            return false;
        }

        // The result reflects only the last entry visited: true if it was a file, or the recursive
        // result if it was a directory. An empty directory therefore yields false.
        boolean result = false;
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // The separator is added only when dirPath lacks one, so 'a/' and 'a' both produce
            // 'a/name'.
            if (dirPath.endsWith(File.separator)) {
                temp = new File(dirPath + tempList[i]);
            } else {
                temp = new File(dirPath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                // This is an exact string comparison with the absolute path, so a relative or
                // differently written delFile never matches and that file is deleted along with
                // the rest.
                if (!temp.getAbsolutePath().equals(delFile)) {
                    temp.delete();
                }
                result = true;
            } else {
                result = deleteFilesExcept(temp.getAbsolutePath(), delFile);
            }
        }

        return result;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean hasEnoughStorage() {
        // Needs strictly more than 20 MB free; exactly 20 returns false, and so does the 0
        // returned on failure.
        return getAvailableStorageMb() > 20;
    }

    /**
     * Gives the free space under FileUtil.ROOT_PATH in whole MiB. It multiplies block size by
     * available blocks as longs, then divides by 1048576 (1024 × 1024), truncating. For example,
     * 4096-byte blocks × 10,000 free = 40,960,000 bytes, which gives 39. Returns 0 if StatFs
     * throws.
     */
    public static long getAvailableStorageMb() {
        try {
            @SuppressWarnings("deprecation")
            StatFs stat = new StatFs(FileUtil.ROOT_PATH);
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            long size = blockSize * availableBlocks / 1048576;
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Compares className with the class name of each running service reported by ActivityManager.
     * A null context, an empty name, an empty list or any exception all give false.
     */
    public static boolean isServiceRunning(Context mContext,
                                           String className) {
        if (mContext == null) {
            return false;
        }

        try {
            if (TextUtils.isEmpty(className))
                return false;

            boolean isRunning = false;
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            if (serviceList.size() <= 0) {
                return false;
            }
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(className) == true) {
                    isRunning = true;
                    break;
                }
            }

            return isRunning;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete. If dir is not
     * a directory, listFiles returns null, the loop throws, the exception is swallowed, and
     * nothing is deleted.
     */
    public static void deleteRecursively(File dir) {
        try {
            for (File f : dir.listFiles()) {
                if (f.isDirectory())
                    deleteRecursively(f);
                else
                    f.delete();
            }
            dir.delete();
        } catch (Exception e) {

        }
    }
}
