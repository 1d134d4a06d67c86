package com.zaltatro.svedit.util;

import com.zaltatro.common.skin.compat.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a directory. Any exception makes it return false, and entries
 * written before the failure stay on disk.
 */
public class ZipUtils {
	
	/***
	 * 解压zipFileString到outPathString路径
	 * @param zipFileString  压缩包名字
	 * @param outPathString  解压路径
	 * @return 是否解压成功
	 */
	public static boolean unzip(String zipFileString, String outPathString) {
		// The trailing slash lets entry names be appended directly to form paths.
		if(!outPathString.endsWith("/"))
			outPathString += "/";
		ZipInputStream inZip = null;
		OutputStream out = null;
		try {
			File path = new File(outPathString);
			// A plain file at the output path is deleted and replaced by a directory.
			if(path.exists()) {
				if(path.isDirectory()) {
					
				} else {
					path.delete();
					path.mkdirs();
				}
			} else {
				path.mkdirs();
			}
			inZip = new ZipInputStream(new FileInputStream(zipFileString));
			ZipEntry zipEntry; 
			String szName = ""; 
			while ((zipEntry = inZip.getNextEntry()) != null) {
				
				szName = zipEntry.getName();
				// Entry names containing "../" are skipped and never written.
				if(szName.contains("../"))
					continue;

				if (zipEntry.isDirectory()) {
					File folder = new File(outPathString + szName);
					if(folder.exists() ) {
						if(folder.isDirectory()) {
							
						} else {
							folder.delete();
							folder.mkdirs();
						}
					} else {
						folder.mkdirs();
					}
				} else {
					File file = new File(outPathString + szName);
					if(file.exists()) {
						// 已存在的同名文件不覆盖
						continue;
					}
					file.createNewFile(); 
					out = new FileOutputStream(file); 
					byte[] bufr = new byte[5 * 1024];
					
					int len = 0;
					// read() returns bytes of the current entry only and -1 at that entry's end.
					while ((len = inZip.read(bufr)) != -1){ 
						out.write(bufr, 0, len); 
						out.flush();
					} 
				
				} 
			}
		} catch (Exception e) {
			return false;
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(inZip);
		}
			
		return true;
	}
	
	
}
