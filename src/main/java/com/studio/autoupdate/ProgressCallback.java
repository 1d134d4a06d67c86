/*
 * Callbacks for a package download: progress, the finished file's path, or failure.
 */
package com.studio.autoupdate;

/**
 * AutoUpdater 下载安装包的进度回调
 */
public interface ProgressCallback {
    void onComplete(String apkPath);

    void onProgress(int progress);

    void onFailed();
}
