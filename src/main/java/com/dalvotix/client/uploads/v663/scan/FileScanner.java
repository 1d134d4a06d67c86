/*
 * Walks a directory tree depth-first on the calling thread and collects the paths of non-empty
 * files whose lower-cased name ends with the current suffix. It skips hidden folders, folders
 * holding a .nomedia file, the external storage Android/data folder and paths listed in saved
 * filters. The one shared instance from getInstance keeps the suffix, the found list and the stop
 * flag, so callers set the suffix and call reset before each scan. Each directory entered and each
 * file matched is reported on the main thread by posting a notifier, which reads a shared field
 * and forwards it to the registered callback.
 */
package com.dalvotix.client.uploads.v663.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件扫描帮助类
 *
 */

public class FileScanner {

    private FileCallback fileCallback;
    /**
     * Latest matched file name; FileNotifier reads it when it runs on the main thread, not when it
     * is posted.
     */
    private String lastFileName;
    private FileNotifier fileNotifier;
    private DirectoryCallback dirCallback;
    /**
     * Absolute path of the directory just entered, read later by DirectoryNotifier.
     */
    private String currentDir;
    private DirectoryNotifier dirNotifier;
    /**
     * Bound to the main looper so both notifiers run on the UI thread while scan runs elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Path of the outermost scan call; scanning is cleared when the recursive call for this exact
     * path finishes.
     */
    private String rootPath;
    /**
     * Checked before each directory and before each child; here only reset sets it back to false.
     */
    private boolean stopped = false;
    private boolean scanning = false;
    private String suffix;
    /**
     * Loaded from preferences on first use and then cached for the life of the instance.
     */
    private List<String> filterPaths;
    /**
     * Grows across scan calls until reset clears it; getFoundFiles hands out this same list.
     */
    private List<String> foundFiles = new ArrayList<>();

    /**
     * Defaults the suffix to ".txt" and builds the two notifiers once, since they are reposted for
     * every event.
     */
    private FileScanner() {
        //扫描规则 以.txt结尾的文件
        setSuffix(".txt");
        fileNotifier = new FileNotifier();
        dirNotifier = new DirectoryNotifier();
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    private static FileScanner instance;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static FileScanner getInstance() {
        if (instance == null) {
            instance = new FileScanner();
        }
        return instance;
    }

    public void setFileCallback(FileCallback callback) {
        this.fileCallback = callback;
    }

    public void setDirCallback(DirectoryCallback callback) {
        this.dirCallback = callback;
    }

    /**
     * Clears the stop flag and the results of earlier scans; call this before starting a new scan.
     */
    public void reset() {
        stopped = false;
        foundFiles.clear();
    }

    public List<String> getFilters(Context ctx) {
        if (filterPaths == null) {
            filterPaths = loadFilters(ctx);
        }
        return filterPaths;
    }

    public List<String> getFoundFiles() {
        return foundFiles;
    }

    /**
     * Recursive: for a directory it posts the directory notice and then calls itself on each
     * child; for a file it applies the suffix, size and filter tests. Only a call made while
     * scanning is false records rootPath.
     */
    public void scan(final Context context, String pathRoot) {
        if (!scanning) {
            rootPath = pathRoot;
            scanning = true;
        }
        // A null or empty path throws, after rootPath may already have been recorded.
        if (TextUtils.isEmpty(pathRoot)) {
            throw new IllegalArgumentException("传入路径为null或空字符");
        }
        if (stopped) {
            scanning = false;
            return;
        }
        File f = new File(pathRoot);
        if (f.isDirectory()) {
            // Hidden directories such as ".cache" are skipped together with all their contents.
            if (f.getName().startsWith(".")) {
                return;
            }
            File nomedia = new File(f, ".nomedia");
            if (nomedia.exists()) {
                return;
            }

            // Android/data under external storage is skipped only when it exists and its absolute
            // path equals this one.
            File sdcard = Environment.getExternalStorageDirectory();
            File android = new File(sdcard, "Android/data");
            if (android.exists() && f.getAbsoluteFile().equals(android.getAbsoluteFile())) {
                return;
            }
            List<String> filters = getFilters(context);
            // Directory filters are compared with the path as given, by exact, case-sensitive
            // match.
            if (filters.contains(pathRoot)) {
                return;
            }
            currentDir = f.getAbsolutePath();
            handler.post(dirNotifier);
            // listFiles returns null when the directory can't be read; that case and an empty
            // directory both skip the loop.
            File[] subs = f.listFiles();
            if (subs != null && subs.length > 0) {
                for (File sub : subs) {
                    if (stopped) {
                        scanning = false;
                        return;
                    }
                    scan(context, sub.getAbsolutePath());
                }
            }
            if (pathRoot.equals(rootPath)) {
                scanning = false;
            }
        } else {
            String name = f.getName();
            // Lower-casing lets "SONG.TXT" match suffix ".txt"; f.length() is 0 for missing files,
            // so those are skipped too.
            name = name.toLowerCase(Locale.getDefault());
            // 只保留后缀匹配，并且文件大小>0的文件
            if (name.toLowerCase().endsWith(suffix) && f.length() > 0) {
                List<String> list = getFilters(context);
                boolean find = false;
                for (String filter : list) {
                    // File filters are matched against the parent folder plus a trailing slash,
                    // ignoring case, so "/sdcard/Logs/a.txt" matches filter "/sdcard/logs/".
                    String dir = f.getParent() + "/";
                    if (dir.equalsIgnoreCase(filter)) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    return;
                }

                foundFiles.add(pathRoot);
                lastFileName = name;
                handler.post(fileNotifier);
            }
        }
    }


    public interface FileCallback {
        public void onFile(String filename);
    }

    public interface DirectoryCallback {
        public void onDirectory(String filename);
    }

    /**
     * Reads one colon-separated string from private preferences and drops empty pieces: "a:b::c"
     * gives [a, b, c], and a missing value gives an empty list.
     */
    private static List<String> loadFilters(Context ctx) {
        String key = "filterlogkey";
        SharedPreferences prefs = ctx.getSharedPreferences("filterlog", Context.MODE_PRIVATE);
        String saved = prefs.getString(key, "");
        String[] m = saved.split("[:]");
        List<String> filters = new ArrayList<>(m.length);
        for (String str : m) {
            if (!TextUtils.isEmpty(str)) {
                filters.add(str);
            }
        }
        return filters;
    }

    private class FileNotifier implements Runnable {

        @Override
        public void run() {
            // With no callback set, the event is dropped.
            if (fileCallback == null) {
                return;
            }
            fileCallback.onFile(lastFileName);
        }

    }

    private class DirectoryNotifier implements Runnable {

        @Override
        public void run() {
            if (dirCallback == null) {
                return;
            }
            dirCallback.onDirectory(currentDir);
        }

    }
}
