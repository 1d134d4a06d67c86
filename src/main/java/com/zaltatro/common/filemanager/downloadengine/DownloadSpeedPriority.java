/*
 * Enumerates four download speed priority levels, from ultimate down to slow.
 */
package com.zaltatro.common.filemanager.downloadengine;

public enum DownloadSpeedPriority {

	DOWN_SPEED_PRIORITY_ULTIMATE,
	DOWN_SPEED_PRIORITY_FAST,
	DOWN_SPEED_PRIORITY_NORMAL,
	DOWN_SPEED_PRIORITY_SLOW
}
