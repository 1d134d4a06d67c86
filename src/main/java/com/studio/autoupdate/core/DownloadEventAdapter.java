/*
 * Does nothing on each DownloadCallback event, so a subclass overrides only the events it needs.
 */
package com.studio.autoupdate.core;

/**
 * DownloadCallback 的空实现
 */
public class DownloadEventAdapter implements DownloadCallback {
    @Override
    public void onStateChanged(DownloadTask task, int state) {
    }

    @Override
    public void onFailed(DownloadTask task, int code) {
    }
}
