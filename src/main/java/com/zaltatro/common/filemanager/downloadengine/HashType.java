/*
 * Hash categories whose ordinals 0 to 2 are the integers DownloadFileInfo accepts and returns.
 */
package com.zaltatro.common.filemanager.downloadengine;

public enum HashType {
	HASH_OTHER,
	HASH_AUDIO,
	HASH_MV,
};
