package com.zaltatro.download;

/**
 * Plain holder with no checks: each field keeps whatever was last set, and progress is never
 * recomputed from downloadedBytes and totalBytes.
 */
class TransferStats {
	private long startOffset;//Range头文件信息
	private long downloadedBytes;//当前已下载大小
	private long totalBytes;//文件总大小
	private int progress;//当前进度
	/**
	 * 开始下载位置
	 * @param startOffset
	 */
	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}
	/**
	 * 已下载大小
	 * @return
	 */
	public long getDownloadedBytes() {
		return downloadedBytes;
	}
	/**
	 * 已下载大小
	 * @param downloadedBytes
	 */
	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	/**
	 * 文件大小
	 * @return
	 */
	public long getTotalBytes() {
		return totalBytes;
	}
	/**
	 * 文件大小
	 * @param totalBytes
	 */
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	/**
	 * 进度
	 * @return
	 */
	public int getProgress() {
		return progress;
	}
	/**
	 * 进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

}
