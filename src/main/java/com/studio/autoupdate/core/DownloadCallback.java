package com.studio.autoupdate.core;

/**
 * 下载任务的回调。state：2 下载中（进度），4 已停止，5 已完成；失败时回调 onFailed。
 */
public interface DownloadCallback {
    void onStateChanged(DownloadTask task, int state);

    void onFailed(DownloadTask task, int code);
}
