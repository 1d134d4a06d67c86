package com.zaltatro.download;

/**
 * 下载进度回调。state 为 DownloadErrorCode 的状态码（下载中、完成等），错误时回调 onError。
 */
public interface BackUpProgressListener {
    void onProgressChanged(DownloadFile downloadFile, int state);

    void onError(DownloadFile downloadFile, int errorCode);
}
