package com.zaltatro.common.filemanager.downloadengine;

/**
 * Who the download engine downloads for: app, user, device, version, channel and user agent.
 */
public class DownloadConfig {
    public int appId;
    public long userId;
    public String deviceId;
    public int appVersion;
    public String channel;
    public String userAgent;
    public int buildId;
}
