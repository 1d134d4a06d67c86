package com.zaltatro.svedit.dynamicres.download;

public interface SvResTask<T> {
    /**
     * 指定下载的路径
     *
     * @param path 指定下载路径
     */
    void download(String path, Runnable callback);

    /**
     * 暂停/取消下载
     */
    void cancel();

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
     * Expects one of the ISvResDownloader.State constants.
     */
    void setState(int state);
}
