/*
 * Derives the app's fixed storage paths by string concatenation from the root returned by
 * StorageUtils.getRootDir.
 */
package com.dalvotix.client.loadimage;

public class StorageDirs {

    /**
     * All paths are computed once when the class loads, so they do not follow later changes to the
     * root.
     */
    public static final String ROOT_DIR     = StorageUtils.getRootDir();
    public static final String APP_DIR      = ROOT_DIR + "/songapp/";
    /**
     * Directories end with a slash so child names are appended directly.
     */
    public static final String CACHE_DIR = APP_DIR + "cache/";
    /**
     * 启动页统一存放目录
     */
    public static final String SPLASH_DIR   = CACHE_DIR + ".splash/";
    /**
     * singImage目录
     */
    public static final String SING_IMAGE_DIR   = APP_DIR + "singImage/";

    /**
     * 对外请求数据缓存目录
     */
    public static final String DATA_DIR = CACHE_DIR + ".data/";
    //对外请求图片缓存目录
    public static final String IMAGE_DIR = CACHE_DIR + ".image/";
    //分享数据
    public static final String SHARE_DIR   =APP_DIR+"/.share/user/";
    public static final String DOWNLOAD_DIR = APP_DIR + "download/";
    public static final String APK_DIR = DOWNLOAD_DIR + "apk/";


    public static final String LOG_DIR      = APP_DIR + "log/";

}
