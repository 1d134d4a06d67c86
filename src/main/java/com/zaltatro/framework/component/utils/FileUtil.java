package com.zaltatro.framework.component.utils;

import java.io.File;

/** File helpers: create a directory, delete a file, test that a file is there. */
public class FileUtil {

  private FileUtil() {
  }

  /** Creates the directory and its parents when missing; true when it exists afterwards. */
  public static boolean createDirectory(String path) {
    if (path == null) {
      return false;
    }
    File dir = new File(path);
    return dir.isDirectory() || dir.mkdirs();
  }

  /** Deletes the file if it is there; true when it is gone afterwards. */
  public static boolean deleteFile(String path) {
    if (path == null) {
      return false;
    }
    File file = new File(path);
    return !file.exists() || file.delete();
  }

  public static boolean isExist(String path) {
    return path != null && new File(path).exists();
  }
}
