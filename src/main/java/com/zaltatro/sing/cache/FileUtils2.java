/*
 * Provides file helpers for the cache: listing a directory sorted by ascending modification time,
 * and bumping a file's modification time. When setLastModified fails, touch falls back to
 * rewriting the file's last byte, or to recreating the file if it is empty.
 */
package com.zaltatro.sing.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件缓存使用的文件工具。
 */
class FileUtils2 {
	static List<File> listSortedFiles(File directory) {
		List<File> result = new LinkedList<File>();
		// listFiles returns null when the path is not a directory or cannot be read, and an empty
		// list is returned in that case.
		File[] files = directory.listFiles();
		if (files != null) {
			// Arrays.asList gives a fixed-size list backed by the array, and the sort reorders it
			// in place.
			result = Arrays.asList(files);
			Collections.sort(result, new ModifiedTimeComparator());
		}
		return result;
	}

	static void touch(File file) throws IOException {
		if (file.exists()) {
			long currentTimeMillis = System.currentTimeMillis();
			if (!file.setLastModified(currentTimeMillis)) {
				// Writing back the same byte changes the modification time without changing the
				// content.
				rewriteLastByte(file);
				long newModifiedTime = file.lastModified();
				if (newModifiedTime < currentTimeMillis) {
				}
			}
		}
	}

	static void rewriteLastByte(File file) throws IOException {
		long fileLength = file.length();
		if (fileLength == 0) {
			recreateEmptyFile(file);
		} else {
			// Mode "rwd" writes content updates synchronously to the storage device.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			try {
				raf.seek(fileLength - 1);
				byte buf = raf.readByte();
				raf.seek(fileLength - 1);
				raf.write(buf);
			} finally {
				raf.close();
			}
		}
	}

	private static void recreateEmptyFile(File file) throws IOException {
		// Both the delete and the create must succeed; otherwise an IOException is thrown.
		if (!file.delete() || !file.createNewFile()) {
			throw new IOException("Error recreate zero-size file " + file);
		}
	}

	private static final class ModifiedTimeComparator implements Comparator<File> {
		public int compare(File o1, File o2) {
			return compareByModified(o1, o2);
		}

		public int compareByModified(File file1, File file2) {
			return compareTimes(file1.lastModified(), file2.lastModified());
		}

		private int compareTimes(long left, long right) {
			// Comparing the values directly avoids casting a long difference to int, which could
			// overflow.
			return left < right ? -1 : (left == right ? 0 : 1);
		}
	}

}
