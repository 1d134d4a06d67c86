/*
 * Holds the description of one file to download (key, target path, URL list, hashes, size and
 * playback or billing flags), exposed through getters only. The short constructor fills the core
 * fields with audio defaults, and the long one builds on it and copies extra attributes.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class DownloadFileInfo {
	
	private String key;
	private String filePath;
	private String[] urls; //多条链接
	private String p2pHash;
	/**
	 * Both constructors overwrite this with HASH_AUDIO, and the long one replaces it again when a
	 * valid index is given.
	 */
	private HashType hashType = HashType.HASH_OTHER;
	private String fileHash;
	private String extName;
	private long fileSize;
	private boolean encryption;
	private boolean monthlyPay;
	private boolean isFree;
	private String module ;//调用模块
	private int behavior;
	private String albumId;
	private int iosQuality;
	private int bitrate;
	private boolean lastDone;//最后一块
	
	public DownloadFileInfo(String key, String filePath, String[] urls, String fileHash, String extName, long fileSize) {
		this.key = key;
		this.filePath = filePath;
		this.urls = urls;
		this.p2pHash = null;
		this.fileHash = fileHash;
		this.extName = extName;
		this.fileSize = fileSize;
		monthlyPay = false;
		isFree = false;
		hashType = HashType.HASH_AUDIO;
	}
	
	/**
	 * Calls the short constructor first, so p2pHash starts null, isFree stays false and hashType
	 * is HASH_AUDIO before the options are copied.
	 */
	public DownloadFileInfo(String key, String filePath, String[] urls, String fileHash, String extName, String url,
			long fileSize, boolean encryption, int behavior, String module, int iosQuality, String albumId, long p2pSize,
			DownloadExtra extra, boolean monthlyPay, int bitrate, int hashType, int priority, boolean lastDone,
			String p2pHash, String tag) {
		this(key, filePath, urls, fileHash, extName, fileSize);
		this.encryption = encryption;
		this.behavior = behavior;
		this.module = module;
		this.iosQuality = iosQuality;
		this.albumId = albumId;
		this.monthlyPay = monthlyPay;
		this.bitrate = bitrate;
		this.lastDone = lastDone;
		this.p2pHash = p2pHash;
		// Out-of-range indexes keep HASH_AUDIO: 2 selects HASH_MV, while -1 or 3 leave the
		// default.
		if (hashType >= 0 && hashType < HashType.values().length) {
			this.hashType = HashType.values()[hashType];
		}
	}

	public String getKey() {
		return key;
	}

	public String getFilePath() {
		return filePath;
	}

	public String[] getUrls() {
		return urls;
	}

	public String getP2PHash() {
		return p2pHash;
	}

	/**
	 * Returns the ordinal, which is the same numbering the long constructor accepts; for example,
	 * HASH_OTHER is 0.
	 */
	public int getHashType() {
		return hashType.ordinal();
	}

	public String getFileHash() {
		return fileHash;
	}

	public String getExtName() {
		return extName;
	}

	public long getFileSize() {
		return fileSize;
	}
	
	public boolean getMonthlyPay() {
		return monthlyPay;
	}
	
	public boolean getIsFree() {
		return isFree;
	}

	public String getModule() {
		return module;
	}

	public int getBehavior() {
		return behavior;
	}

	public String getAlbumID() {
		return albumId;
	}

	public int getIOSQuality() {
		return iosQuality;
	}

	public int getBitrate() {
		return bitrate;
	}

	public boolean getEncryption() {
		return encryption;
	}

	public boolean getLastDone() {
		return lastDone;
	}
}
