// Stands in for the native download engine (libjengine.so): the library is not part of this build, so isLoaded() is false and no engine is ever made.
package com.zaltatro.common.filemanager.downloadengine;

/**
 * Every method is empty or returns a fixed value: isLoaded() and startDownload() give false,
 * makeStream() and makeLocalStream() give 0, and each callback method defaults to doing nothing,
 * with shouldBlock() and isBlocked() returning false.
 */
public class Engine {

    /** Download progress and state of the engine's files. */
    public interface DownloadCallback {
        default void onDownloadStateChanged(String key, DownloadStateInfo info) {
        }

        default void onDownloadStatus(String key, DownloadStatusInfo info) {
        }

        default void onSpeedChanged(long value) {
        }

        default void onBufferProgress(int progress) {
        }
    }

    /** Engine-level events. */
    public interface EngineCallback {
        default void onCheckNatResult(String result, int type, int code) {
        }

        default void onEngineEvent() {
        }

        default void onStartPlay() {
        }

        default boolean shouldBlock(String fileKey) {
            return false;
        }

        default void onFileRemoved(String fileKey) {
        }

        default void onEngineStart() {
        }

        default boolean isBlocked() {
            return false;
        }
    }

    public static boolean isLoaded() {
        return false;
    }

    public void init(int appId, String deviceId, long userId, String extra) {
    }

    public void pruneCacheDir(String dir, int keep) {
    }

    public void setListener(DownloadCallback listener) {
    }

    public void setCallback(EngineCallback callback) {
    }

    public boolean startDownload(DownloadFileInfo info, DownloadOption option) {
        return false;
    }

    public void stopDownload(String key, int reason) {
    }

    public void deleteDownload(String key) {
    }

    public void cleanCacheDir(String ignoreFile, long keep) {
    }

    public void setHttpProxy(String host, int port) {
    }

    public void setUserAgent(String userAgent) {
    }

    public long makeStream(String key) {
        return 0;
    }

    public long makeLocalStream(String path) {
        return 0;
    }

    public void releaseStream(long stream) {
    }

    public void onNetworkChanged(int connect, String localInfo, String dnsServers) {
    }
}
