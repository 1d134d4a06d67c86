/*
 * Opens a debug dump file named transcodeDebug.yuv in a Log folder under the external storage
 * root, then writes raw byte arrays to it until Close. Opening with FileOutputStream truncates any
 * earlier contents on each construction. All I/O errors are printed and swallowed. When storage is
 * unmounted or not writable, the stream stays null and both Write and Close do nothing.
 */
package com.zaltatro.shortvideo.media.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperation {
	private String _SDCardPath = null;
	private String _LogFolderPath = "/Log/";
	private String _LogFilePath = null;
	private FileOutputStream _FileOutputStream = null;
	
	public FileOperation(){
		_SDCardPath = GetExternalStoragePath();
		if (_SDCardPath != null){
			// For example, a root of /storage/emulated/0 gives
			// /storage/emulated/0/Log/transcodeDebug.yuv.
			_LogFilePath = _SDCardPath + _LogFolderPath + "transcodeDebug.yuv";
		}
		// With a null path, new File throws inside CreateFile; the exception is caught here and
		// the stream stays null.
		try{
			CreateFile(_LogFilePath);
			_FileOutputStream = new FileOutputStream(_LogFilePath);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Write(byte[] data){
		try {
			if (_FileOutputStream != null){
				_FileOutputStream.write(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Close(){
		if (_FileOutputStream != null){
			try {
				_FileOutputStream.flush();
				_FileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared so that a second Close is a no-op and later Write calls are ignored.
			_FileOutputStream = null;
		}
	}
	
	private String GetExternalStoragePath(){
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().  
                equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
        if   (sdCardExist)  
        {                                
            if (Environment.getExternalStorageDirectory().canWrite()) {//必须有读取外部存储器权限，并且外部存储器可写  
        	    sdDir = Environment.getExternalStorageDirectory().getPath();//得到SD卡根目录  
            }
        }
		return sdDir;
	}
	
	/**
	 * Acts only when the file is missing; the folder is the text before the last '/'. If the
	 * folder cannot be made, createNewFile throws IOException to the caller.
	 */
	private void CreateFile(String filePath) throws IOException{
		File file = new File(filePath);
        if (!file.exists()){
           String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
           IsFolderExists(folderPath);
           file.delete();
           file.createNewFile();
        }
	}
	
	/**
	 * Creates only one directory level with mkdir; returns true if the folder exists or was
	 * created, and the caller ignores the result.
	 */
	private boolean IsFolderExists(String folderPath) {
        File file = new File(folderPath);
        if (!file.exists()){
            if (file.mkdir()){
                return true;
            }else{
                return false;
            }
        }
        return true;
    }
}
