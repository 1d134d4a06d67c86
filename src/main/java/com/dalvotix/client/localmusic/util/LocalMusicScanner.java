/*
 * Walks a directory tree on the calling thread and collects the paths of files with common audio
 * extensions. It skips hidden folders, folders holding .nomedia, Android/data and user-excluded
 * folders. Each visited directory and each found song posts a reusable Runnable to the main
 * thread; the Runnable reads the shared currentDir or lastSongName field and calls the matching
 * listener. One process-wide instance keeps the found list and the cancel flag across scans, so
 * reset is needed before a new scan, and cancel stops a running scan at its next check.
 */
package com.dalvotix.client.localmusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalMusicScanner {

    private static LocalMusicScanner instance;

    private DirectoryListener directoryListener;

    private SongFoundListener songFoundListener;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread while scanPath runs on
     * the caller's thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean cancelled = false; // 是否取消扫描

    private boolean scanning = false; // 是否扫描中

    private List<String> excludedDirs; //排除的路径

    /**
     * Absolute paths of the songs found; only reset clears it, so a second scan without reset
     * appends to the earlier results.
     */
    private List<String> foundSongs = new ArrayList<>();

    private String currentDir; // 当前目录
    private String rootPath; // 根目录
    private String lastSongName; // 最近的歌曲名

    /**
     * The same Runnable objects are posted each time and read the fields when they run, so a
     * callback reports whatever value is current at that moment.
     */
    private SongFoundNotifier songFoundTask = new SongFoundNotifier();
    private DirectoryNotifier directoryTask = new DirectoryNotifier();

    private LocalMusicScanner() {
    }

    public static LocalMusicScanner getInstance() {
        if (instance == null) {
            instance = new LocalMusicScanner();
        }
        return instance;
    }

    public void setDirectoryListener(DirectoryListener directoryListener) {
        this.directoryListener = directoryListener;
    }

    public void setSongFoundListener(SongFoundListener songFoundListener) {
        this.songFoundListener = songFoundListener;
    }

    /**
     * 取消扫描
     */
    public void cancel() {
        // Only sets the flag; scanPath checks it on entry and before each child, and the flag
        // stays set until reset.
        this.cancelled = true;
    }

    /**
     * 重置扫描状态和已找到的歌曲
     */
    public void reset() {
        cancelled = false;
        foundSongs.clear();
    }

    /**
     * 获取用户过滤的名单
     */
    public List<String> getExcludedDirs(Context context) {
        // The excluded list is read from preferences once and then cached in the singleton, so
        // later preference changes are not picked up.
        if (excludedDirs == null) {
            excludedDirs = loadExcludedDirs(context);
        }
        return excludedDirs;
    }

    /**
     * 获取已经找到的歌曲
     */
    public List<String> getFoundSongs() {
        return foundSongs;
    }

    /**
     * 递归扫描路径
     *
     * @param path 扫描的文件目录
     */
    public void scanPath(Context context, String path) {

        // The first call of a scan records its path as rootPath; recursive calls find scanning
        // already true and leave rootPath unchanged.
        if (!scanning) {
            // 开始扫描
            rootPath = path;
            scanning = true;
        }

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("传入路径为null或空字符");
        }

        if (cancelled) {
            scanning = false;
            return;
        }

        File rootFile = new File(path);

        // 判断是文件夹还是文件
        if (rootFile.isDirectory()) { // 是文件夹，递归遍历孩子
            if (rootFile.getName().startsWith(".")) {
                // 隐藏目录将被忽略
                return;
            }
            if (new File(rootFile, ".nomedia").exists()) {
                // 包含.nomedia文件的文件夹将被忽略
                return;
            }
            File sdcardFile = Environment.getExternalStorageDirectory();
            File androidExtDir = new File(sdcardFile, "Android/data");
            if (androidExtDir.exists()
                    && rootFile.getAbsoluteFile().equals(
                    androidExtDir.getAbsoluteFile())) {
                // Android/data目录将被忽略
                return;
            }
            List<String> exludeDirs = getExcludedDirs(context);
            // Directories are compared here exactly and case-sensitively, while files compare
            // their parent plus "/" ignoring case. So an entry "/sdcard/Music/" matches files
            // directly in that folder, but not the folder path "/sdcard/Music" itself.
            if (exludeDirs.contains(path)) {
                // 被过滤的文件夹将被忽略
                return;
            }

            currentDir = rootFile.getAbsolutePath();
            mainHandler.post(directoryTask);
            File[] children = rootFile.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {

                    if (cancelled) {
                        scanning = false;
                        return;
                    }

                    scanPath(context, child.getAbsolutePath());
                }
            }
            // Only the outermost call, whose path equals rootPath, marks the scan finished.
            if (path.equals(rootPath)) {
                // 扫描结束
                scanning = false;
            }

        } else { // 文件

            // 扩展名过滤
            String name = rootFile.getName().toLowerCase(Locale.getDefault());

            if (name.endsWith(".mp3") || name.endsWith(".m4a")
                    || name.endsWith(".wma") || name.endsWith(".ogg")
                    || name.endsWith(".aac") || name.endsWith(".wav")
                    || name.endsWith(".ape") || name.endsWith(".flac")) {

                List<String> exludeDirs = getExcludedDirs(context);
                for (String exclude : exludeDirs) {
                    // 过滤被记录的屏蔽文件夹
                    if ((rootFile.getParent() + "/")
                            .equalsIgnoreCase(exclude)) {
                        return;
                    }
                }
                KGLog.d("ScanMusicActivity", "找到一首歌曲");
               // The full path is stored, while only the lower-cased file name is passed to the
               // listener.
               foundSongs.add(path);
                lastSongName = name;

                mainHandler.post(songFoundTask);
            }


        }

    }

    /**
     * 加载排除的路径
     */
    private static List<String> loadExcludedDirs(Context context) {

        SharedPreferences sharedPreferences =
                context.getSharedPreferences("filterlog", 0);
        String infor = sharedPreferences.getString("filterlogkey", "");
        // Entries are stored in one colon-separated string; empty pieces, such as those from
        // doubled or trailing colons, are dropped.
        String[] strs = infor.split("[:]");
        List<String> dirs = new ArrayList<>(strs.length);
        for (String dir : strs) {
            if (!TextUtils.isEmpty(dir)) {
                dirs.add(dir);
            }
        }
        return dirs;
    }

    public interface DirectoryListener {

        void onDirectoryScanned(String dirPath);

    }

    public interface SongFoundListener {

        void onSongFound(final String songName);

    }

    /**
     * 发现歌曲
     */
    private class SongFoundNotifier implements Runnable {

        @Override
        public void run() {
            // A listener that is null or was never set just drops the notification.
            if (null == songFoundListener) {
                return;
            }
            songFoundListener.onSongFound(lastSongName);
        }
    }

    /**
     * 通知目录扫描
     */
    private class DirectoryNotifier implements Runnable {

        @Override
        public void run() {
            if (null == directoryListener) {
                return;
            }
            directoryListener.onDirectoryScanned(currentDir);
        }
    }

}
