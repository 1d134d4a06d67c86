package com.zaltatro.common.filemanager.downloadengine;

/**
 * Extra settings that go with a file handed to the download engine.
 */
public class DownloadExtra {
}
