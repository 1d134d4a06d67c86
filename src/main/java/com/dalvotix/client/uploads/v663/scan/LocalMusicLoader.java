/*
 * Builds lists of local audio files as LocalMusicInfo objects on background threads and reports
 * them through BaseLogic's logicCallback. loadLocalMusic takes its songs from LocalSongLoader,
 * while scanDirectory walks each folder in pathList with the shared FileScanner and uses its
 * argument as the suffix to match. Both keep only existing, non-empty regular files whose names
 * end in mp3, wma or wav, and deliver the list with code 1. The folder scan reports code 2 with a
 * message when it finds nothing. The class registers itself as the scanner's callbacks, but both
 * callback methods do nothing.
 */
package com.dalvotix.client.uploads.v663.scan;

import android.util.Log;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.localmusic.model.LocalSong;
import com.dalvotix.client.localmusic.scan.LocalSongLoader;

import java.io.File;
import java.util.ArrayList;

public class LocalMusicLoader extends BaseLogic implements FileScanner.DirectoryCallback,
        FileScanner.FileCallback {

    private ArrayList<LocalSong> localItems = new ArrayList<>();
    private int count;
    /**
     * Folders that scanDirectory walks; it starts empty, and an empty list makes the scan report
     * code 2.
     */
    private ArrayList<String> pathList = new ArrayList();

    public LocalMusicLoader(String key, LogicCallback callback) {
        super(key, callback);
    }

    /**
     * Queries songs off the main thread and answers with code 1 whenever the loop completes, even
     * if the list is empty.
     */
    public void loadLocalMusic() {
        localItems.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalSongLoader localSongLoader = new LocalSongLoader(MyApplication.getContext());
                ArrayList<LocalSong> localSongs = localSongLoader.loadAllSongs();
                ArrayList<LocalMusicInfo> localMusicInfos = new ArrayList<>();
                for (LocalSong localSong : localSongs) {
                    File file = new File(localSong.getFilePath());
                    String fileName = file.getName();
                    // Only the mp3 test lower-cases the name, so "a.MP3" passes while "a.WAV" does
                    // not.
                    if ((fileName.toLowerCase().endsWith("mp3")
                            || fileName.endsWith("wma")
                            || fileName.endsWith("wav")
                    )&&file.isFile()&&file.length()>0) {
                        LocalMusicInfo item = new LocalMusicInfo();
                        item.setName(file.getName());
                        item.setIsFile(file.isFile());
                        item.setPath(file.getPath());
                        item.setSize(file.length());
                        localMusicInfos.add(item);
                    }

                }
                LogicResult result = new LogicResult();
                result.setReturnObject(localMusicInfos);
                logicCallback(result, 1);
            }
        }).start();

    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to it are seen by the
     * next scan.
     */
    public void setPathList(ArrayList<String> pathList) {
        this.pathList = pathList;
    }


    /**
     * The argument goes to PathScanRunnable and from there to setSuffix, so it acts as a file
     * ending such as ".mp3".
     */
    public void scanDirectory(String type) {
        localItems.clear();
        count = 0;
        new Thread(new PathScanRunnable(type)).start();
    }


    @Override
    public void onDirectory(String filename) {
    }

    @Override
    public void onFile(String filename) {
    }

    private class PathScanRunnable implements Runnable {

        private String path;

        public PathScanRunnable(String path) {
            this.path = path;
        }


        @Override
        public void run() {
            ArrayList<String> files = new ArrayList<>();
            FileScanner scanner = FileScanner.getInstance();
            // The suffix is set before reset and before any scan, since scan reads it for every
            // file.
            scanner.setSuffix(path);
            scanner.reset();
            for (int i = 0; i < pathList.size(); i++) {
                String startDir = pathList.get(i);
                // Registers this loader as both callbacks on the shared scanner for each folder,
                // replacing any set by other users.
                scanner.setFileCallback(LocalMusicLoader.this);
                scanner.setDirCallback(LocalMusicLoader.this);
                // scan runs synchronously in this thread, so the found list is complete when it
                // returns.
                scanner.scan(MyApplication.getContext(), startDir);
                files.addAll(FileScanner.getInstance().getFoundFiles());
            }
            Log.d(tag, files.toString());
            // Code 2 carries a message string instead of a LogicResult.
            if (files.isEmpty()) {
                logicCallback("扫描不到合适的文件", 2);
                return;
            }

            ArrayList<LocalMusicInfo> localMusicInfos = new ArrayList<>();
            for (String filePath : files) {
                File file = new File(filePath);
                String fileName = file.getName();
                if ((fileName.toLowerCase().endsWith("mp3")
                        || fileName.endsWith("wma")
                        || fileName.endsWith("wav")
                )&&file.isFile()&&file.length()>0) {
                    LocalMusicInfo item = new LocalMusicInfo();
                    item.setName(file.getName());
                    item.setIsFile(file.isFile());
                    item.setPath(file.getPath());
                    item.setSize(file.length());
                    localMusicInfos.add(item);
                }
            }
            LogicResult result = new LogicResult();
            result.setReturnObject(localMusicInfos);
            logicCallback(result, 1);
        }
    }
}
