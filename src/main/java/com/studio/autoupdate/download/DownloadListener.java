/*
 * Receives a download file's state changes and failures from the download manager.
 */
package com.studio.autoupdate.download;

import com.zaltatro.download.DownloadFile;

/**
 * 下载任务的回调：状态变化（state 5 为完成）和失败
 */
public interface DownloadListener {
    void onStateChanged(DownloadFile downloadFile, int state);

    void onFailed(DownloadFile downloadFile, int what);
}
