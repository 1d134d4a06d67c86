package com.zaltatro.coolshot.config;

import java.io.File;

/**
 * Where the 合拍 files live under the app's storage folder: the work folder of the recording in
 * progress (recorded parts, mixes, record.json), the template resources and one folder a draft.
 */
public class AppConfig {

    private static volatile AppConfig instance;

    /** The work folder of the recording in progress. */
    public final String workDir;
    private final String resourceRootDir;
    private final String draftRootDir;

    private AppConfig() {
        String root = AppContext.getInstance().getStoragePath() + File.separator + "coolshot";
        workDir = root + File.separator + "work";
        resourceRootDir = root + File.separator + "resource";
        draftRootDir = root + File.separator + "draft";
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public String getDirPath() {
        return ensureDir(workDir);
    }

    /** The work folder of the model with this key. */
    public String getWorkDir(String key) {
        return ensureDir(workDir + File.separator + key);
    }

    public String getFilePath(String name) {
        return getDirPath() + File.separator + name;
    }

    public File getFile(String name) {
        return new File(getFilePath(name));
    }

    /** The video file of a recorded part named cacheName. */
    public String generatePath(String cacheName) {
        return getFilePath(cacheName + ".mp4");
    }

    public String getResourceRootDir() {
        return ensureDir(resourceRootDir);
    }

    /** The folder that holds the copied files of the draft with this key. */
    public String getDraftPath(String key) {
        return ensureDir(draftRootDir + File.separator + key);
    }
}
