/*
 * Replaces the static file system object behind java.io.File, through reflection, with a proxy
 * that reports deletes and exclusive creates to HackHub.file() and then forwards them to the
 * wrapped original.
 */
package com.zaltatro.framework.hack;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileSystemProxy;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 用于监听文件创建以及删除的操作
 */
public class FileSystemHacker {
	
	public static void inject(Context context){
		if (Build.VERSION.SDK_INT < 24)
			return;
		try {
			Field fsField = File.class.getDeclaredField("fs");
			fsField.setAccessible(true);
			// fs is static, so null is the receiver; the old object is wrapped so calls still
			// reach it.
			Object original = fsField.get(null);
			HackedFileSystem hackedFileSystem = new HackedFileSystem(original);
			fsField.set(null, hackedFileSystem);
		} catch (Throwable e) {
			// Failures are only printed, and File keeps its unmodified file system.
			e.printStackTrace();
		}
	}
	
	
	private static class HackedFileSystem extends FileSystemProxy {

		public HackedFileSystem(Object original) {
			super(original);
		}


        @Override
        public boolean delete(File file) {
			// Reported before deleting, so it fires even if the delete then fails.
			HackHub.file().notifyDelete(file.getAbsolutePath());
        	return super.delete(file);
        }

        @Override
		public boolean createFileExclusively(String path) throws IOException {
            HackHub.file().notifyCreate(path);
			return super.createFileExclusively(path);
		}
	}
	
}
