/*
 * Supplies settings to the download library by overriding DownloadConfig. Most answers are
 * constants: Wi-Fi network type, one task, range requests, a refresh interval of 100 and a buffer
 * of three blocks. Two answers are computed on each call: network availability, asked of
 * SystemUtil with the stored context, and request headers, built by ApiHeaders.
 */
package com.dalvotix.client.videorecord.download;

import android.content.Context;

import com.jalratia.wsing.http.ApiHeaders;
import com.zaltatro.download.NetworkType;
import com.zaltatro.download.DownloadConfig;
import com.zaltatro.download.config.DownloadConfigBuilder;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.videorecord.upload.UploadVideoThread;

import java.util.Hashtable;

public class DownloadNetworkConfig extends DownloadConfig {
    private Context context;
    private int bufferBlockNum = 3;
    private DownloadConfigBuilder requestInfo;

    public DownloadNetworkConfig(DownloadConfigBuilder info, Context context) {
        requestInfo = info;
        this.context = context;
    }

    public NetworkType getNetType() {
        return NetworkType.WIFI;
    }

    public int getBlockSize() {
        // Logs the block size in formatted form, then returns the same constant, 3145728.
        KGLog.d("NetWorkInterfaceImpl", UploadVideoThread.formatSize(3145728));
        return 3145728;
    }

    public int getTaskNum() {
        return 1;
    }

    public boolean isCmwap() {
        return false;
    }

    public long getRefreshInterval() {
        return 100L;
    }

    public boolean isRange() {
        return true;
    }

    public boolean isBlock() {
        return false;
    }

    public int getBufferBlockNum() {
        return this.bufferBlockNum;
    }

    /**
     * The result follows the device's current network settings, not the Wi-Fi type that getNetType
     * always reports.
     */
    public boolean isNetworkAvalid() {
        return SystemUtil.isAvalidNetSetting(context);
    }

    public Hashtable<String, String> getRequestHeaders() {
        return ApiHeaders.buildHeaderTable();
    }
}
