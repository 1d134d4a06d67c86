/*
 * Both callbacks ignore their arguments, so progress and error reports are dropped unless a
 * subclass overrides them.
 */
package com.zaltatro.download;

/**
 * BackUpProgressListener 的空实现，子类只覆盖需要的回调
 */
public class DefaultProgressListener implements BackUpProgressListener {
    @Override
    public void onProgressChanged(DownloadFile downloadFile, int state) {
    }

    @Override
    public void onError(DownloadFile downloadFile, int errorCode) {
    }
}
