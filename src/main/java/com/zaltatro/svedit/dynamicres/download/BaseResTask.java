/*
 * Base for resource download tasks. It holds the resource target and a download path that starts
 * empty, and builds a FileDownloader task from the subclass's getUrl when the object is
 * constructed.
 */
package com.zaltatro.svedit.dynamicres.download;

import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

public abstract class BaseResTask<T> implements SvResTask<T> {

    protected T target;
    protected String path = "";

    public BaseDownloadTask downloadTask;


    public BaseResTask(T target) {
        this.target = target;
        // getUrl is called here, before any subclass constructor body runs, so it may rely on
        // target but not on fields the subclass sets in its own constructor.
        downloadTask = FileDownloader.getImpl().create(getUrl());
    }


    @Override
    public T getTarget() {
        return target;
    }

    /**
     * @return 文件下载路径
     */
    @Override
    public String getPath() {
        return path;
    }


    protected boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
