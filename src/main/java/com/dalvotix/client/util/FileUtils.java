/*
 * Instance helpers create folders and files from plain path strings and save streams or bitmaps
 * into them. Static readers turn a text file into one string with CRLF line ends, using either the
 * platform default charset or the one FileCharsetDetector reports. Paths are joined exactly as
 * given, so callers must supply the separator between folder and name where a method does not add
 * one.
 */
package com.dalvotix.client.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.mozilla.intl.chardet.nsDetector;

public class FileUtils {

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(fileName);
        // createNewFile returns false when the file already exists and throws IOException when the
        // parent is missing, which is why write2SDFromInput calls creatSDDir first.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    public File creatSDDir(String dirName) {
        File dir = new File(dirName);
        dir.mkdirs();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        // Joins path + fileName with no separator added, so path must end with one. It copies in 4
        // KB chunks, and on any failure deletes the partial file and returns null. The input
        // stream is not closed here, so the caller still owns it.
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
                file = null;
            }
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public int saveBitmap(Bitmap bitmap, String path, String fileName) {
        if (bitmap == null) {
            return -1;
        } else {
            File dir = new File(path);// 新建文件夹用于存放文件
            if (!dir.exists()) {
                dir.mkdirs(); // 创建文件夹
            }
        }

        // Unlike write2SDFromInput, this method inserts "/" between path and fileName. It returns
        // 1 on success and -1 for a null bitmap or an IO failure, and always encodes JPEG at
        // quality 100 whatever the file name's extension.
        File myCaptureFile = new File(path + "/" + fileName);

        try {
            myCaptureFile.createNewFile();
            OutputStream os = new FileOutputStream(myCaptureFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w("ImageFileCache", "FileNotFoundException");
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("ImageFileCache", "IOException");
            return -1;
        }
        return 1;
    }

    public static String convertUrlToFileName(String url) {

        String[] strs = url.split("/");

        return strs[strs.length - 1];

    }


    /**
     * 读取文件转化为字符串
     */
    public static String readerFileAsString(String filePath) throws IOException {

        FileInputStream is = new FileInputStream(filePath);
        BufferedReader bf = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String str = "";
        try {
            while ((line = bf.readLine()) != null) {
                // Every line, including the last, gets "\r\n" whatever ending the file used, so
                // "a\nb" reads back as "a\r\nb\r\n".
                str += line + "\r\n";
            }
        } finally {
            is.close();
            bf.close();
        }
        return str;
    }

    /**
     * 读取文件转化为字符串,包含编码问题处理
     */
    public static String readerFileAsStringDecode(String filePath) throws IOException {

        File file = new File(filePath);
        FileInputStream is = new FileInputStream(file);
        String str = "";
        try {
            FileCharsetDetector detector = FileCharsetDetector.getInstance();
            String codeType = detector.getFileIncode(file, new nsDetector());
            BufferedReader bf = null;
            // A null codeType means the detector reported no charset, and the platform default is
            // used instead.
            if (codeType == null)
                bf = new BufferedReader(new InputStreamReader(is));//如果返回null就用系统默认编码
            else
                bf = new BufferedReader(new InputStreamReader(is, codeType));
            String line = "";
            while ((line = bf.readLine()) != null) {
                str += line + "\r\n";
            }
            bf.close();
        } finally {
            is.close();
        }

        return str;
    }
}
