/*
 * Computes MD5 digests as 32-character lowercase hex strings from a file, an input stream or a
 * memory-mapped file. hashFile opens the file and passes the stream to hashStream, which feeds
 * 1024-byte chunks into one static MessageDigest shared by all callers and hex-encodes the result
 * with toHex. That shared digest is created only in getInstance, so getInstance must run before
 * hashFile or hashStream. hashMappedFile is static and uses its own digest, so it needs neither.
 */
package com.dalvotix.client.localmusic.scan;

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

/**
 * 计算文件或输入流的MD5值
 */
public class FileMd5Hasher {
    /**
     * Indexed by a 4-bit nibble value, 0 to 15, in toHex.
     */
    private char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private static FileMd5Hasher instance = null;
    /**
     * Created lazily by getInstance and reused across calls; digest() in hashStream resets it
     * between hashes.
     */
    private static MessageDigest digest = null;

    /**
     * Synchronized so concurrent first calls create only one instance and one digest.
     */
    public synchronized static FileMd5Hasher getInstance() {
        if (instance == null) {
            instance = new FileMd5Hasher();
        }
        if(digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private boolean cancelled;

    /**
     * Returns null when the file cannot be opened or reading throws; clears the cancelled flag
     * before hashing.
     */
    public String hashFile(File file) {
        String result = null;
        try {
            FileInputStream is = new FileInputStream(file);
            cancelled = false;
            result = hashStream(is);
            is.close();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 在底层使用MappedByteBuffer实现
     */
    public static String hashMappedFile(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            MappedByteBuffer byteBuffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 reads the digest bytes as unsigned, and %032x keeps leading zeros, so a
            // digest starting with byte 0x0a still begins with 0a.
            String hashValue = String.format("%032x", new BigInteger(1, md5.digest()));
            return hashValue;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String hashStream(InputStream inputStream) {
        byte[] byteArray = new byte[1024];
        int bytesCount = 0;
        String s = null;
        BufferedInputStream bis = null;
        try {
        	bis = new BufferedInputStream(inputStream, 8192);
            while ((bytesCount = bis.read(byteArray)) > 0) {
            	// Cancellation is checked once per chunk and yields an empty string rather than
            	// null.
            	if(isCancelled()) return "";
                digest.update(byteArray, 0, bytesCount);
            }
            bis.close();
            s = toHex(digest.digest());
        } catch (Exception e) {
            // Reset drops any partially fed bytes so the next hash starts from an empty digest.
            digest.reset();
        	if(bis != null) {
	        	try {
	        		bis.close();
	        	} catch (Exception e2) {
	        		e2.printStackTrace();
	        	}
        	}
            e.printStackTrace();
        }
        return s;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }

    private String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking before shifting keeps the index non-negative: byte 0xa7 gives 0xa0>>>4 = 10,
            // 'a', then 7, '7'.
            sb.append(HEX_DIGITS[(b[i] & 0xf0)>>>4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
}
