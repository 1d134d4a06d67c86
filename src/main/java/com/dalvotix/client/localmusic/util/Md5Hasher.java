/*
 * Computes MD5 digests of files and streams as lowercase hex strings. hashFile and hashStream feed
 * data in 1024-byte chunks into one static MessageDigest that getInstance creates, so getInstance
 * must run before either is used. md5OfMappedFile is a static alternative that maps the whole
 * file.
 */
package com.dalvotix.client.localmusic.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher{

	private char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private boolean cancelled;

	/**
	 * Shared by every hashStream call and reset at the start of each; if MD5 is unavailable it
	 * stays null, and hashing then fails into the catch and returns null.
	 */
	private static MessageDigest digest;

    private static Md5Hasher instance = null;
    
    public synchronized static Md5Hasher getInstance() {
        if (instance == null) {
            instance = new Md5Hasher();
        }
        if(digest == null)
		{
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
        return instance;
    }
    
    public String hashFile(File file){
    	try{
    		FileInputStream fis = new FileInputStream(file);
    		// Clears the cancel flag before each file, so an earlier cancel does not end this
    		// hash.
    		cancelled = false;
    		String hashStr = hashStream(fis);
    		fis.close();
    		return hashStr;
    	}catch(Exception e){
    		// Any failure, such as a missing file, gives null instead of an exception.
    		return null;
    	}
    }

	/**
	 * Calculates the MD5 hash of a file through a memory-mapped buffer.
	 * 
	 * @param file
	 *            The file to read and calculate md5 on.
	 * @return MD5 hash as a hex string.
	 */
	public static String md5OfMappedFile(File file) {
		// Maps the whole file and uses a fresh digest, independent of the shared one. Padded to
		// 32 characters, as BigInteger drops leading zeros. Returns null on error.
		String ret = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			MappedByteBuffer buffer = fileInputStream.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			ret = String.format("%032x", bi);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	 
	public String hashStream(InputStream stream) {
		BufferedInputStream mappedFileInputStream = null;
		int len = 1024;
		byte[] b = new byte[len];
		try {
			int bytesRead = 0;
			mappedFileInputStream = new BufferedInputStream(stream, 8192);
			digest.reset();
			while ((bytesRead = mappedFileInputStream.read(b)) > 0) {
				// A cancelled hash returns an empty string, while an error returns null.
				if (this.isCancelled() == true)
					return "";
				digest.update(b, 0, bytesRead);
			}
			mappedFileInputStream.close();
			return toHex(digest.digest());
		} catch (Exception e) {
			try {
				if (mappedFileInputStream != null)
					mappedFileInputStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	public boolean isCancelled() {
		return cancelled;
	}

 

	/**
	 * Each byte becomes two characters, high nibble first: 0xA7 gives "a7" and 0x05 gives "05", so
	 * a 16-byte MD5 digest yields 32 characters.
	 */
	private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(2 * bytes.length);
		for (int pos = 0; pos < bytes.length; pos++) {
			builder.append(hexDigits[(bytes[pos] & 0xF0) >>> 4]);
			builder.append(hexDigits[bytes[pos] & 0x0F]);
		}
		return builder.toString();
	}
}
