/*
 * Wraps a read-only RandomAccessFile so upload code can read fixed-size chunks at any offset.
 * getContent seeks and then reads under the object's lock, so concurrent callers cannot interleave
 * one caller's seek with another's read.
 */
package com.zaltatro.framework.upload.provider;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {

	private static final long serialVersionUID = 1L;
	RandomAccessFile oSavedFile;
	long nPos;

	public FileAccessI() throws IOException {
		this("", 0);
	}

	public FileAccessI(String sName, long nPos) throws IOException {
		oSavedFile = new RandomAccessFile(sName, "r");
		this.nPos = nPos;
		try {
			// If the first seek fails, the file is closed before rethrowing, so a failed
			// constructor leaves no open handle.
			oSavedFile.seek(nPos);
		} catch (IOException e) {
			oSavedFile.close();
			throw e;
		}
	}

	public synchronized void close() throws IOException {
		oSavedFile.close();
	}

	public synchronized int write(byte[] b, int start, int len) {
		try {
			oSavedFile.write(b, start, len);
		} catch (IOException e) {
			e.printStackTrace();
			len = -1;
		}
		return len;
	}

	public synchronized Detail getContent(long pos, int len) {
		Detail d = new Detail();
		d.b = new byte[len];
		try {
			oSavedFile.seek(pos);
			// read may return fewer than len bytes near the end of the file, or -1 at the end, so
			// callers must use length rather than b.length. After an IOException, length stays 0.
			d.length = oSavedFile.read(d.b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	public long getFileLength() {
		Long l = (long) 0;
		try {
			l = this.oSavedFile.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return l;
	}

	public class Detail {
		public byte[] b;
		public int length;
	}
}
