/*
 * Keeps downloaded media in one file per cache key, placed in the app's cache directory and named
 * by the Base64 form of the key. The file's last 8 bytes hold a long footer that records how many
 * data bytes are cached. cachedLength keeps that value in memory, and -1 means it must be read
 * again. The public reads and writes share one RandomAccessFile under the object lock: truncate
 * sets the full size, writeAt appends at the footer offset and writeFooter records progress. After
 * an I/O failure the file is closed and reopened, and its footer is read again.
 */
package com.zaltatro.player.cache;

import android.util.Base64;

import com.zaltatro.player.ijk.disk.CacheIndex;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 缓存文件类

 */
public class CacheFile {

	/**
	 * Size limit handed to CacheIndex: 1024*1024*1024 bytes, one GiB.
	 */
	public static long MAX_SIZE = 1024 * 1024 * 1024;

	/**
	 * Must be set when neither the external nor the internal cache directory is available, because
	 * it is then used as the parent directory.
	 */
	public static String fallbackDir;

	private final File cacheFile;
	private final CacheIndex index;

	private RandomAccessFile file;

	private long cachedLength = -1;

	public CacheFile(String cacheKey) throws IOException{
		CacheUtils.requireNonNull(cacheKey);
		index = new CacheIndex(MAX_SIZE);
		cacheFile = new File(getCacheDir2(), Base64.encodeToString(cacheKey.getBytes(),Base64.NO_WRAP));
		openFile();
		readFooter();
	}

	private File getCacheDir2() {
		if (BaseApplication.getBaseContext().getExternalCacheDir() != null) {
			return BaseApplication.getBaseContext().getExternalCacheDir();
		} else if (BaseApplication.getBaseContext().getCacheDir() != null) {
			return BaseApplication.getBaseContext().getCacheDir();
		}
		File fallback = new File(fallbackDir);
		return fallback;
	}

	private void openFile() throws IOException {
		File dir = cacheFile.getParentFile();
		if(dir == null){
			throw new IOException(String.format("[%s] is null",cacheFile));
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(String.format("Unable Make dir[%s]",cacheFile));
		}
		if (!cacheFile.exists()) {
			cacheFile.createNewFile();
		}
		file = new RandomAccessFile(cacheFile, "rw");
	}

	/***
	 * 返回cacheFile这个文件
	 */
	public File getFile(){
		return cacheFile;
	}

	/***
	 * 读取文件尾部保存的已缓存长度，并返回
	 * @return
	 * @throws IOException
	 *
	 * 进入这个方法的前提是 file 这个随机访问文件处于开启状态，否则会抛出异常。
	 */
	private long readFooter() throws IOException{
		// An empty file returns 0. A file that is not empty but shorter than 8 bytes is deleted
		// and rejected. For a 1008-byte file the footer is read at offset 1000, and a nonnegative
		// value such as 1000 is cached and returned; a negative footer returns the raw file length
		// without caching it.
		long len = cachedLength;
		if (len == -1) {
			len = file.length();
			if (len > 0) {
				long seek = len - 8;// 文件最后 8 个字节保存已缓存的长度
				if(seek < 0){
					file.close();
					FileUtil.deleteFile(cacheFile.getAbsolutePath()); //删除掉文件
					throw new IOException("缓存文件损毁!"); //抛异常
				}
				file.seek(seek); // 移动到文件尾部 8 个字节处，读取一个 long
				long footer = file.readLong();
				if (footer >= 0) {
					cachedLength = footer;
					return footer;
				}

			}
		}
		return len;
	}

	/***
	 * 获取已缓存的数据大小
	 * @return
	 */
	public synchronized long getCachedLength() {
		long len = cachedLength;
		if (len == -1) {
			try {
				len = readFooter();
			} catch (IOException e) {
				e.printStackTrace();
				handleError();
			}
		}
		return len;
	}

	/***
	 * 从文件的 position 下标偏移量开始读取一定长度的字节。
	 * @param buffer
	 * @param position
	 * @param size
	 * @return
	 */
	public synchronized int readAt(byte[] buffer, long position, int size) {
		try {
			file.seek(position);
			return file.read(buffer, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
			handleError();
			return 0;
		}
	}

	/***
	 * 在已缓存数据的末尾写入数据。
	 * @param buffer
	 * @param size
	 * @throws IOException
	 */
	public synchronized void writeAt(byte[] buffer, int size) throws IOException {
		try {
			// Appends after the cached data. The footer is not advanced here, so the new bytes
			// count as cached only after writeFooter.
			file.seek(readFooter());
			file.write(buffer, 0, size);
		} catch (IOException e) {
			resetAndThrow(e);
		}
	}

	/***
	 * 关闭文件
	 */
	public synchronized void close() {
		try {
			file.close();
			index.touch(cacheFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		cachedLength = -1;// 下次需要重新读取尾部长度
	}

	public void deleteCache() {
		try {
			index.touch(cacheFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		cacheFile.delete();
	}

	public synchronized boolean isComplete() {//总文件大小和读取到的文件大小相等时候，视为完成
		try {
			// A 1008-byte file is complete when its footer reads 1000.
			return readFooter() == file.length() - 8; // 文件最后 8 个字节为尾部长度信息
		} catch (IOException e) {
			e.printStackTrace();
			handleError();
			return false;
		}
	}

	public synchronized void truncate(long cacheLength) throws IOException {
		try {
			// For a total of 5000 bytes the file becomes 5008 bytes long, and the footer at offset
			// 5000 is set to 0 cached bytes.
			file.setLength(cacheLength + 8);
			writeFooter(0);
		} catch (IOException e) {
			resetAndThrow(e);
		}
	}

	public synchronized long getLength() {
		try {
			return file.length() - 8;
		} catch (IOException e) {
			e.printStackTrace();
			handleError();
		}
		return -1;
	}

	public synchronized void writeFooter(long len) throws IOException {
		try {
			long length = file.length() - 8;
			if (length > 0) {
				file.seek(length);
				file.writeLong(len);
				cachedLength = len;
			}
		} catch (IOException e) {
			resetAndThrow(e);
		}
	}

	private void resetAndThrow(IOException e) throws IOException {
		close();
		openFile();
		readFooter();
		throw new IOException(String.format("resetThrowError[%s]", cacheFile), e);
	}

	/**
	 * Resets the file and swallows the resulting exception, so the caller goes on to return its
	 * fallback value.
	 */
	private void handleError(){
		try {
			resetAndThrow(null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
