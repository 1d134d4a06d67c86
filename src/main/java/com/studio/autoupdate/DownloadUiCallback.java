package com.studio.autoupdate;

/**
 * 安装包下载的界面回调
 */
public interface DownloadUiCallback {
    /**
     * @return true 时由调用方安装，false 时内部安装
     */
    boolean onDownloaded(String apkPath);

    void onError();

    void onProgress(int progress);
}
