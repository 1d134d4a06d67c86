package com.zaltatro.shortvideo.media.api.effect.utils;

import com.zaltatro.svedit.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;

/** File helpers of the effect resources and uploads. */
public class FileUtil {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileIsExist(String path) {
        return path != null && new File(path).isFile();
    }

    /** The size of the file in bytes, 0 when it is missing. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** The name of the file with its extension, e.g. "a.jpg" for "/x/a.jpg". */
    public static String getFileNameWithExt(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /** The extension without the dot, e.g. "jpg" for "a.jpg"; "" when there is none. */
    public static String getExtName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    public static boolean deleteDirectory(String path) {
        return path == null || delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean unZipFile(String zipPath, String outDir) {
        return ZipUtils.unzip(zipPath, outDir);
    }

    /** Writes data as UTF-8 text to path, replacing the file. */
    public static boolean writeData(String path, String data) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
