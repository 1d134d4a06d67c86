/*
 * Static helpers that read, write, check, create and delete files by path string. Most of them
 * catch exceptions and signal failure with a null, false or zero result. Deletion has two routes.
 * deleteFile calls itself on each child. deleteChildren and deleteDir call each other to empty
 * nested directories and then remove them.
 */
package com.zaltatro.svcommon.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2 {

    /**
     * Reads the whole file into an array sized from its length. Returns null when the file is
     * missing or any exception occurs.
     */
    public static byte[] readFile(String filePath) {
        byte[] tempData = null;

        FileInputStream in = null;

        try {
            File dataFile = new File(filePath);
            if (!dataFile.exists()) {
                return null;
            }
            // The cast to int truncates lengths beyond the int range.
            tempData = new byte[(int) dataFile.length()];
            in = new FileInputStream(dataFile);
            // Makes one read call. A negative result is only logged, and the array is still
            // returned.
            int read = in.read(tempData);
            if (read < 0) {
                Log.e("InfoUtils", "getFileData read failed ret: " + read);
            }
        } catch (Exception e) {
            tempData = null;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempData;
    }


    public static boolean exists2(String filePath) {
        // A null or empty path gives false without touching the file system.
        if (TextUtils.isEmpty(filePath))
            return false;

        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 删除指定文件或文件夹
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        try {
            File file = new File(filePath);
            // Directory contents are removed depth-first before the directory itself, because
            // File.delete only removes empty directories.
            if (file.exists() && file.isDirectory()) {
                File[] list = file.listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        deleteFile(list[i].getAbsolutePath());
                    }
                }
            }
            file.delete();
            // true means no exception was thrown, not that the delete succeeded.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false when the path is missing, is not a directory, or cannot be listed. Otherwise
     * it returns true only when at least one subdirectory was found.
     */
    public static boolean deleteChildren(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        // 如果不是文件夹
        if (!file.isDirectory())
            return false;

        // 得到文件夹下的list;
        String[] tempList = file.list();
        if (tempList == null)
            return false;

        File temp = null;
        boolean hasChild = false;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // 删除文件夹和里面的文件
            if (temp.isDirectory()) {
                deleteChildren(path + "/" + tempList[i]);    // 删除文件夹里面的文件
                // deleteDir runs deleteChildren again on this subdirectory and then removes the
                // emptied folder.
                deleteDir(path + "/" + tempList[i]);    // 再删除空文件夹
                hasChild = true;
            }
        }
        return hasChild;
    }

    /* 删除文件夹 */
    public static void deleteDir(String path) {
        try {

            deleteChildren(path);//先删除文件夹里面的文件夹
            String filePath = path.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();    // 删除空文件夹

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or overwrites the file at path. The stream is closed quietly in finally on every
     * path.
     */
    public static boolean writeFile(String path, byte[] data) {
        FileOutputStream fos = null;
        boolean res = false;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            fos.write(data);
            // res is set before flush, so a failing flush still lands in the catch block and
            // resets it to false.
            res = true;
            fos.flush();
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                com.zaltatro.common.skin.compat.IoUtils.closeQuietly(fos);
            }
        }
        return res;

    }

    public static String toFileUrl(String path) {
        return "file://" + path;
    }

    public static void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders, and its result is ignored.
            file.mkdirs();
        }
    }

    public static long getFileSize(String filePath) {
        File f = new File(filePath);
        // Returns 0 for a missing path and for a directory.
        if (f.exists() && f.isFile()) {
            return f.length();
        }
        return 0;
    }
}
