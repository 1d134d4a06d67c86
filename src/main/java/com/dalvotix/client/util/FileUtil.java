/*
 * Builds the app's storage paths under the root that StorageUtils reports, and offers static
 * helpers that use them. The helpers create the cache and download folders, check, rename, copy
 * and delete files, read a file into bytes, and find a share image in the ImageLoaderManager disk
 * cache or fall back to a bundled icon. Most helpers catch their own exceptions and report failure
 * as false or null, so callers must check the return value instead of catching. saveMusicToSystem
 * is the one path into shared storage, and it writes through MediaStore rather than a raw file
 * path.
 */
package com.dalvotix.client.util;

import android.content.ContentValues;
import android.content.Context;

import com.dalvotix.client.community.util.FileTypeDetector;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.loadimage.StorageDirs;
import com.dalvotix.client.loadimage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Static final, so it is evaluated once at class load and every path built from it keeps the
     * storage root seen at that moment.
     */
    public static final String ROOT_PATH = StorageUtils.getStorageRoot() + File.separator;
    private static final String DOWNLOAD_ROOT_PATH = "5sing";
    /** The app folder under the storage root, ending with a separator. */
    public static final String ROOT_FILE_DIR = ROOT_PATH + DOWNLOAD_ROOT_PATH + File.separator;

    /**
     * ROOT_PATH already ends with a separator, so this string and CACHE_ROOT_DIR_PATH hold two
     * separators in a row after the root; java.io.File normalizes that, so a File built from them
     * still names the intended folder.
     */
    public static final String DOWNLOAD_ROOT_DIR_PATH = ROOT_PATH + File.separator + DOWNLOAD_ROOT_PATH
            + File.separator + "download" + File.separator;

    /**
     * Resolves to the same folder as DOWNLOAD_ROOT_DIR_PATH when used as a File, but as a string
     * it carries one more trailing separator, so the two are not equal by equals().
     */
    public static final String DOWNLOAD_CACHE_PATH = DOWNLOAD_ROOT_DIR_PATH + File.separator;

    /**
     * Built from getStorageRoot() directly instead of ROOT_PATH; since both are read at class
     * load, the prefix matches the other constants.
     */
    public static final String ERROR_DIR_PATH = StorageUtils.getStorageRoot() + File.separator + DOWNLOAD_ROOT_PATH
            + File.separator + "error" + File.separator;

    public static final String RECORD_DIR_PATH = StorageUtils.getStorageRoot() + File.separator + DOWNLOAD_ROOT_PATH
            + File.separator + "record" + File.separator;

    public static final String RECORD_DIR_PATH_CACHE = StorageUtils.getStorageRoot() + File.separator + DOWNLOAD_ROOT_PATH
            + File.separator + "record" + File.separator + ".cache" + File.separator;

    /**
     * Nested inside the dot-prefixed record cache, giving root/<app folder>/record/.cache/make/.
     */
    public static final String MAKE_DIR_PATH = RECORD_DIR_PATH_CACHE + "make" + File.separator;


    public static final String CACHE_ROOT_DIR_PATH = ROOT_PATH + File.separator + DOWNLOAD_ROOT_PATH
            + File.separator + "down" + File.separator + "cache" + File.separator + ".music" + File.separator;

    /**
     * MUSIC_CACHE and DOWNLOAD_CACHE are dot-prefixed subfolders of the download folder; nothing
     * creates them until MAKE_MUSIC_CACHE or MAKE_DOWNLOAD_CACHE runs.
     */
    public static final String MUSIC_CACHE = ROOT_PATH + DOWNLOAD_ROOT_PATH + File.separator + "download" + File.separator
            + ".cache" + File.separator;
    public static final String DOWNLOAD_CACHE = ROOT_PATH + DOWNLOAD_ROOT_PATH + File.separator + "download" + File.separator
            + ".download" + File.separator;

    public static void MAKE_MUSIC_CACHE(){
        // mkdirs also creates any missing parents; its boolean result is dropped, so a caller
        // cannot tell an existing folder from one that failed to be made.
        new File(FileUtil.MUSIC_CACHE).mkdirs();
    }
    public static void MAKE_DOWNLOAD_CACHE(){
        new File(FileUtil.DOWNLOAD_CACHE).mkdirs();
    }

    /** The file a content or file uri points to, or null when it has no path. */
    public static File getFileFromUri(Context context, Uri uri) {
        // Only the null check happens here, so a path that no longer exists on disk still yields a
        // non-null File.
        String path = com.dalvotix.client.videorecord.util.UriPathUtils.getPathFromUri(context, uri);
        return path == null ? null : new File(path);
    }

    //判斷文件路徑是否存在
    public static boolean isExist(String path) {
        boolean result = false;
        // A null or empty path returns false without touching the file system, and any exception
        // from File is swallowed, which also gives false.
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Returns the disk-cache file for the logo key when it is a regular file. Otherwise it returns
     * the path of a default image written to SHARE_DIR/share/defaultshare from the
     * sing_icon_client drawable. It returns null only when creating that default throws.
     */
    public static String getBitmapPath(Context context, String logo,String share) {
        File file = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().get(logo);
        String path = "";
        if (file != null && file.isFile()) {
            path = file.getAbsolutePath();
        } else {
            KGLog.d("info", "bitmap=null");
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.sing_icon_client);
            try {
                File file1 = new File(StorageDirs.SHARE_DIR+"/share/");
                file1.mkdirs();
                path = file1.getAbsolutePath()+"/defaultshare";
                File file2 = new File(path);
                // The default image is written only when it is missing, so later calls reuse the
                // first saved file instead of encoding the bitmap again.
                if(!file2.isFile()){
                    ToolUtils.saveMyBitmap(path, bitmap);
                    bitmap.recycle();
                }
            } catch (Exception e) {
                path = null;
                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getImageLoaderBitmapPath(String logo){
        // Same disk-cache lookup as getBitmapPath but with no fallback, so an uncached key gives
        // null rather than a default image.
        File file = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().get(logo);
        if (file != null && file.isFile()) {
            return file.getAbsolutePath();
        }else{
            return null;
        }
    }

    public static void MakeDown() {
        // 判断是否有SD卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(DOWNLOAD_ROOT_DIR_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * 根据文件取得文件的二进制文件流
     */
    public static byte[] getBytesFromFile(File file) {
        // A null file or any IOException gives null; otherwise the result is the whole content,
        // copied in 4096-byte chunks so a file of any length grows the buffer as needed.
        byte[] ret = null;
        try {
            if (file == null) {
                return null;
            }
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            try {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }
            } finally {
                // The finally block closes the file even when a read throws; closing the
                // ByteArrayOutputStream afterwards has no effect, so toByteArray still returns the
                // collected bytes.
                in.close();
            }
            out.close();
            ret = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 修改文件的名称
     */
    public static boolean rename(String sourcePath, String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(path)) {
            try {
                File sourceFile = new File(sourcePath);
                if (sourceFile.exists()) {
                    // File.renameTo reports a failed move as false rather than throwing; a missing
                    // source or an empty path also leaves the result false.
                    result = sourceFile.renameTo(new File(path));
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 移动文件
     *
     * @param sourcePath 原文件路径
     * @param targetPath 移动后的路径
     */
    public static boolean moveFile(String sourcePath, String targetPath) {
        // Copies the source into the target in 1024-byte chunks and leaves the source in place. A
        // directory or a missing source gives false. A FileOutputStream truncates an existing
        // target, so old content is replaced, and true is set only after both streams close
        // without an exception.
        boolean result = false;
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetPath)) {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.isDirectory() && sourceFile.exists()) {
                try {
                    File targetFile = new File(targetPath);
                    if (!targetFile.exists()) {
                        // createNewFile throws IOException when the target's parent folder is
                        // missing; that lands in the catch and the method returns false.
                        targetFile.createNewFile();
                    }
                    BufferedInputStream inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
                    try {
                        FileOutputStream fos = new FileOutputStream(targetFile);
                        try {
                            byte[] buf = new byte[1024];
                            int size = -1;
                            while ((size = inBuff.read(buf)) != -1) {
                                fos.write(buf, 0, size);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } finally {
                        inBuff.close();
                    }
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // Children are deleted first, depth-first, because File.delete removes a directory
                // only when it is empty. When listFiles returns null, the folder's own delete
                // fails silently.
                if (file.exists() && file.isDirectory()) {
                    File[] sonFiles = file.listFiles();
                    if (sonFiles != null) {
                        for (int i = 0; i < sonFiles.length; i++) {
                            deleteFile(sonFiles[i].getAbsolutePath());
                        }
                    }
                }
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取文件的字节数组
     */
    public static byte[] getFileData(String path) {
        byte[] data = null;
        File file;
        try {
            file = new File(path);
            if (file.exists()) {
                // The buffer is sized from file.length() and filled by one read call. A null path
                // makes new File throw NullPointerException, which the catch turns into a null
                // result, as it does for a missing file.
                data = new byte[(int) file.length()];
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    inputStream.read(data);
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Prefers the type FileTypeDetector detects, then the text after the last dot. Example: "a.mp3"
     * gives "mp3"; "README" has no dot (index -1 + 1 = 0) and gives "README".
     */
    public static String getFileLastName(File file){
        String lastName = FileTypeDetector.getFileType(file.getPath());
        if(TextUtils.isEmpty(lastName)){
            // lastIndexOf picks the final dot, so "a.b.mp3" gives "mp3".
            lastName = file.getName().substring(file.getName().lastIndexOf(".")+1);
        }
        return lastName;
    }

    /** Free megabytes on the external storage. */
    public static long getAvailableSpace() {
        // Integer division truncates, so 1,572,864 free bytes (1.5 MB) is reported as 1.
        return new android.os.StatFs(android.os.Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
    }

    /** Total megabytes of the external storage. */
    public static long getAllSpace() {
        return new android.os.StatFs(android.os.Environment.getExternalStorageDirectory().getPath()).getTotalBytes() / (1024 * 1024);
    }
    /**
     * Copies a downloaded song into the shared Music folder through MediaStore (API 29+), named
     * "<userName>-<fileName>.<ext>". False when the copy fails; the half-written entry is removed.
     */
    public static boolean saveMusicToSystem(String srcPath, DownloadFile file) {
        Context context = MyApplication.getContext();
        ContentValues values = new ContentValues();
        // For user "u1", file "song" and extension "mp3", the entry is named "u1-song.mp3" and
        // titled "song".
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getUserName() + "-" + file.getFileName() + "." + file.getExtName());
        values.put(MediaStore.Audio.Media.TITLE, file.getFileName());
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri means MediaStore created no entry, so there is nothing to remove before
        // returning false.
        if (uri == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = context.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            KGLog.e(e.toString());
            // Deleting the inserted row keeps an empty or partly written entry out of the Music
            // collection.
            context.getContentResolver().delete(uri, null, null);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
