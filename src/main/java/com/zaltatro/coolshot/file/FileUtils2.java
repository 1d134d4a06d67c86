/*
 * Provides file helpers that report failure as false or null instead of throwing. String paths
 * become File objects, with any path that Strings.isEmpty flags becoming null. Copies and writes
 * go through createFile, which first creates missing parent directories. Directories are emptied
 * or removed recursively, and deletion renames a file before deleting it. Caught IOExceptions are
 * printed and turned into a false or null result.
 */
package com.zaltatro.coolshot.file;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils2 {
    public static File toFile(String s) {
        return Strings.isEmpty(s) ? null : new File(s);
    }

    public static boolean exists(String path) {
        return exists(toFile(path));
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean mkdirs(String path) {
        return mkdirs(toFile(path));
    }

    public static boolean mkdirs(File file) {
        // Succeeds when the path already is a directory. An existing regular file at that path
        // returns false and is left as it is.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * Returns true if a regular file already exists and false for an existing directory. Otherwise
     * it creates the parent directories and then the empty file.
     */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        // A bare relative name has no parent, so mkdirs(null) returns false and no file is
        // created.
        if (!mkdirs(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared by copy and move. Copying a file onto itself is refused, and only regular files are
     * copied.
     */
    private static boolean copyFile(File sourceFile, File targetFile, boolean move) {
        if (sourceFile == null || targetFile == null) {
            return false;
        }
        if (sourceFile.equals(targetFile)) {
            return false;
        }
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            return false;
        }
        // An existing target file is deleted first. If the target is a directory it stays, and the
        // later createFile inside writeStream then returns false.
        if (targetFile.exists() && targetFile.isFile()) {
            targetFile.delete();
        }
        if (!mkdirs(targetFile.getParentFile())) {
            return false;
        }
        try {
            // writeStream closes the input stream it is given, whether the write succeeds or
            // fails.
            if (!writeStream(targetFile, new FileInputStream(sourceFile), false)) {
                return false;
            }
            // For a move, the source is deleted only after a successful write. A failed delete
            // returns false even though the copy already exists.
            if (move && !deleteFile(sourceFile)) {
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        return copyFile(toFile(sourcePath), toFile(targetPath));
    }

    public static boolean copyFile(File sourceFile, File targetFile) {
        return copyFile(sourceFile, targetFile, false);
    }

    public static boolean deleteDir(String path) {
        return deleteDir(toFile(path));
    }

    /**
     * Performs a recursive depth-first delete. A missing directory counts as deleted and a plain
     * file returns false. The first child that cannot be removed stops the walk and leaves the
     * remaining entries in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        // listFiles returns null on an I/O error, in which case only the final delete of the
        // directory itself is attempted.
        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            File[] fileArr = listFiles;
            int length = fileArr.length;
            for (int i = 0; i < length; i++) {
                File file = fileArr[i];
                if (file.isFile()) {
                    if (!deleteFile(file)) {
                        return false;
                    }
                } else if (file.isDirectory() && !deleteDir(file)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(toFile(path));
    }

    /**
     * A null file returns false, while a file that does not exist counts as already deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            if (file != null && !file.exists()) {
                return true;
            }
            return false;
        }
        // The file is renamed to its path plus the current millisecond time, and that new name is
        // deleted; for example, /a/b.txt at time 123 becomes /a/b.txt123. If the rename fails, the
        // new name does not exist, so delete returns false.
        File file2 = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(file2);
        return file2.delete();
    }

    public static boolean clearDir(String path) {
        return clearDir(toFile(path));
    }

    /**
     * Uses the same walk as deleteDir but keeps the directory itself, so a successful call leaves
     * it existing and empty.
     */
    public static boolean clearDir(File dir) {
        if (dir == null) {
            return false;
        }
        boolean exists = dir.exists();
        if (!exists) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            File[] fileArr = listFiles;
            int length = fileArr.length;
            for (int i = 0; i < length; i++) {
                File file = fileArr[i];
                if (file.isFile()) {
                    if (!deleteFile(file)) {
                        return false;
                    }
                } else if (file.isDirectory() && !deleteDir(file)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the stream in 1024-byte chunks, overwriting or appending according to isAppend. Once
     * both arguments are non-null, the input stream is closed on every path, including when
     * createFile fails.
     */
    public static boolean writeStream(File file, InputStream in, boolean isAppend) {
        BufferedOutputStream out = null;
        if (file == null) {
            return false;
        }
        if (in == null) {
            return false;
        }
        boolean result = createFile(file);
        if (!result) {
            IoUtils.closeQuietly(in);
        }
        if (result) {
            try {
                out = new BufferedOutputStream(new FileOutputStream(file, isAppend));
                byte[] data = new byte[1024];
                while (true) {
                    // read returns -1 at end of stream. A zero-length read writes nothing and the
                    // loop continues.
                    int len = in.read(data, 0, 1024);
                    if (len == -1) {
                        break;
                    }
                    out.write(data, 0, len);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                IoUtils.closeQuietly(in, out);
            }
        }
        return result;
    }

    public static boolean writeText(String path, String text, boolean isAppend) {
        return writeText(toFile(path), text, isAppend);
    }

    /**
     * Writes the whole string using the platform default charset through FileWriter. With isAppend
     * false, an empty string still truncates an existing file.
     */
    public static boolean writeText(File file, String text, boolean isAppend) {
        if (file == null) {
            return false;
        }
        if (text == null) {
            return false;
        }
        boolean result = createFile(file);
        if (result) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(file, isAppend));
                writer.write(text);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                IoUtils.closeQuietly(writer);
            }
        }
        return result;
    }

    /**
     * Reads line by line and joins the lines with CRLF, so LF, CR and CRLF endings all come back
     * as CRLF and a final line break is dropped. An empty charset falls back to the platform
     * default.
     */
    public static String readText(File file, String charset) {
        if (file == null) {
            return null;
        }
        BufferedReader reader = null;
        String line;
        try {
            StringBuilder resultBuilder = new StringBuilder();
            if (Strings.isEmpty(charset)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            }
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                resultBuilder.append(line);
                resultBuilder.append("\r\n");
            }
            // Removes the CRLF appended after the last line. For example, lines a and b build
            // a\r\nb\r\n and return a\r\nb.
            if (resultBuilder.length() > 0) {
                line = resultBuilder.delete(resultBuilder.length() - 2, resultBuilder.length()).toString();
            } else {
                line = resultBuilder.toString();
            }
            return line;
        } catch (IOException e) {
            // A missing file or an unsupported charset raises an IOException subclass, so the
            // method returns null.
            e.printStackTrace();
            line = null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return line;
    }

    /**
     * Copies the video into the public DCIM/Camera folder and returns the target path.
     */
    public static String getCameraFilePath(String videoPath) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Concatenation uses the File's string form, which is its path.
        String savePath = folder + "/Camera/";
        // When the device check matches and the DCIM folder is missing, /sdcard/ in the path is
        // rewritten to /sdcard-ext/. The replace changes nothing if the path does not contain
        // /sdcard/.
        if (isZteDevice() && !folder.exists()) {
            savePath = folder.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/";
        }
        // The name is a fixed prefix, then the source file name, then .mp4. An existing extension
        // is kept, so clip.mp4 ends in clip.mp4.mp4.
        String fileName = "5sing_" + new File(videoPath).getName() + ".mp4";
        savePath = savePath + fileName;
        copyFile(videoPath, savePath);
        return savePath;
    }

    public static boolean isZteDevice() {
        // The call's result is passed through Strings.nullToEmpty, lower-cased, and checked for
        // the fixed substring.
        return Strings.nullToEmpty(com.zaltatro.android.qmethod.pandoraex.c.e.c()).toLowerCase().contains("zte");
    }
}
