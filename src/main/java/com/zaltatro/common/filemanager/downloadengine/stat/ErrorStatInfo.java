package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * A statistics record the download engine hands to its stat listeners.
 */
public class ErrorStatInfo {
}
