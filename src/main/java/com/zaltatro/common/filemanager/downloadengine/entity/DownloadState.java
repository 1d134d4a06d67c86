/*
 * Int codes for DownloadStateInfo's state; only succeeded (5) and failed (6) are defined here, and
 * the private constructor stops instances.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The states a download reports.
 */
public final class DownloadState {

    public static final int FILE_DOWNLOAD_STATE_SUCCEEDED = 5;
    public static final int FILE_DOWNLOAD_STATE_FAILED = 6;

    private DownloadState() {
    }
}
