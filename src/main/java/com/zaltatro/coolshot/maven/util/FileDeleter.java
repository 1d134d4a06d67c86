package com.zaltatro.coolshot.maven.util;

import java.io.File;

/** Deletes a file, or a folder with everything in it. */
public class FileDeleter {

    /** True when nothing is left at path. */
    public static boolean delete(String path) {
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
}
