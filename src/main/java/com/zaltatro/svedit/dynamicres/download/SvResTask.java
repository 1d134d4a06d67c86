package com.zaltatro.svedit.dynamicres.download;

public interface SvResTask<T> {
    /**
     * 下载完成，处理下载到的文件
     *
     * @param path 下载到的文件路径
     */
    void onSuccess(String path, Runnable callback);

    /**
     * 开始下载
     */
    void start();

    /**
     * @return 下载资源
     */
    T getTarget();

    /**
     * @return 下载路径
     */
    String getPath();

    /**
     * @return 下载地址
     */
    String getUrl();

    /**
     * 下载进度
     */
    void onProgress(int progress);
}
