/*
 * Picks a cache root for dynamic images and offers helpers that create directories and find a
 * file's type.
 */
package com.dalvotix.client.find.release.album.picker;

import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.util.FileTypeDetector;

import java.io.File;

public class AlbumStorage {
    public static String imageSuffix = ".png"; // 当前存储的格式

    /**
     * Computed once when the class loads, so the application context must already be available
     * then.
     */
    public static String dynamicDir = getCacheRoot()+File.separator+"dynamic/";    // 动态图片的缓存目录

    public static String getCacheRoot() {
        File dir;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            KGLog.d("sd卡存在");
            dir = ContextCompat.getCodeCacheDir(MyApplication.getContext());
        }else{
            KGLog.d("sd卡不存在");
            dir = MyApplication.getContext().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // True when the directory was just made or already exists; false otherwise, for example
        // when a plain file holds the path.
        return dir.mkdirs() || dir.isDirectory();
    }

    public static String getFileExtension(File file) {
        String result = FileTypeDetector.getFileType(file.getPath());
        if(TextUtils.isEmpty(result)){
            // Falls back to the text after the last dot: "photo.jpg" gives "jpg", and a name
            // without a dot comes back whole because lastIndexOf gives -1.
            result = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        }
        return result;
    }
}
