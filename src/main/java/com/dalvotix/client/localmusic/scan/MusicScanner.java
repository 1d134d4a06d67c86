package com.dalvotix.client.localmusic.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 音乐扫描，监听
 */
public class MusicScanner {
    private static MusicScanner instance;
    private List<String> filters;
    private Handler handler = new Handler(Looper.getMainLooper());
    private NameListener nameListener;
    private NameRunnable nameRunnable;
    private PathListener pathListener;
    private PathRunnable pathRunnable;
    private boolean cancelled = false;
    private boolean isScanning = false;
    private List<String> mMusicPaths = new ArrayList<String>();
    private String rootPath;
    private String fileName;
    private String currentPath;

    private MusicScanner() {
        nameRunnable = new NameRunnable();
        pathRunnable = new PathRunnable();
    }

    public static MusicScanner getInstance() {
        if (instance == null) {
            instance = new MusicScanner();

        }
        return instance;
    }

    public void setNameListener(NameListener listener) {
        nameListener = listener;
    }

    public void setPathListener(PathListener listener) {
        pathListener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        cancelled = false;
        mMusicPaths.clear();
    }

    public List<String> getFilters(Context context) {
        if (filters == null) {
            filters = loadFilters(context);
        }
        return filters;
    }

    public List<String> getFoundPaths() {
        return mMusicPaths;
    }

    public void scan(Context context, String path) {
        if (!isScanning) {
            rootPath = path;
            isScanning = true;
        }
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("传入路径为null或空字符");
        }
        if (cancelled) {
            isScanning = false;
            return;
        }
        File fileScan = new File(path);
        if (fileScan.isDirectory()) {
            if (fileScan.getName().startsWith(".")) {
                return;
            }
            if (new File(fileScan, ".nomedia").exists()) {
                return;
            }
            final File androidData = new File(Environment.getExternalStorageDirectory(), "Android/data");
            if (androidData.exists() && fileScan.getAbsoluteFile().equals(androidData.getAbsoluteFile())) {
                return;
            }
            // 如果是过滤路径，则不再扫描
            if (getFilters(context).contains(path)) {
                return;
            }
            currentPath = fileScan.getAbsolutePath();
            handler.post(pathRunnable);
            File[] files = fileScan.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (cancelled) {
                        isScanning = false;
                        return;
                    }
                    scan(context, f.getAbsolutePath());
                }
            }
            // 只有最外层调用返回时才结束扫描状态
            if(path.equals(rootPath)) {
            	isScanning = false;
            }
        } else {
            String name = fileScan.getName().toLowerCase(Locale.getDefault());
            if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".wma") || name.endsWith(".ogg")
                    || name.endsWith(".aac") || name.endsWith(".wav") || name.endsWith(".ape")
                    || name.endsWith(".flac")) {
                // 如果在过滤列表中，则不再进行后续更新
                for (String filter : getFilters(context)) {
                    if ((fileScan.getParent() + "/").equalsIgnoreCase(filter)) {
                        return;
                    }
                }
                KGLog.d("ScanMusicActivity", "找到一首歌曲");
                mMusicPaths.add(path);
                fileName = name;
                handler.post(nameRunnable);

                return;
            }
            return;
        }
    }

    private static List<String> loadFilters(Context context) {
        SharedPreferences file = context.getSharedPreferences("filterlog", 0);
        String filterLog = file.getString("filterlogkey", "");
        String[] filterList = filterLog.split("[:]");
        List<String> filterArrayList = new ArrayList<String>(filterList.length);

        for (int i = 0; i < filterList.length; i++) {
            // 空值不加入过滤列表
            if (!TextUtils.isEmpty(filterList[i])) {
                filterArrayList.add(filterList[i]);
            }
        }

        return filterArrayList;
    }

    public interface NameListener {
        public void onNameFound(String name);
    }

    public interface PathListener {
        public void onPathFound(String path);
    }

    private class NameRunnable implements Runnable {
        public void run() {
            // 在主线程运行调用其他逻辑
            if (nameListener != null) {
                nameListener.onNameFound(fileName);
            }
        }
    }

    private class PathRunnable implements Runnable {
        public void run() {
            // 在主线程运行调用其他逻辑
            if (pathListener != null) {
                pathListener.onPathFound(currentPath);
            }
        }
    }
}
