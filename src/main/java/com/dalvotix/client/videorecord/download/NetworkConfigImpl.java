/*
 * Fixed download settings for MV fetches: ranged, non-block downloads with one task, the WIFI
 * network type, 3 MB blocks buffered three at a time and a refresh interval of 100. Network
 * availability and request headers are looked up again on each call.
 */
package com.dalvotix.client.videorecord.download;

import android.content.Context;

import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.download.DownloadConfig;
import com.zaltatro.download.NetworkType;
import com.zaltatro.request.RequestParams;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.videorecord.upload.VideoUploadThread;

import java.util.Hashtable;

public class NetworkConfigImpl extends DownloadConfig {

    private RequestParams config;
    private Context context;
    private int bufferBlockNum = 3;

    public NetworkConfigImpl(RequestParams config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public boolean isRange() {
        return true;
    }

    @Override
    public boolean isBlock() {
        return false;
    }

    @Override
    public int getTaskNum() {
        return 1;
    }

    @Override
    public NetworkType getNetType() {
        return NetworkType.WIFI;
    }

    @Override
    public boolean isCmwap() {
        return false;
    }

    @Override
    public int getBlockSize() {
        // 3145728 is 3 × 1024 × 1024 bytes; the formatted size is logged on every call.
        KGLog.d("NetWorkInterfaceImpl", VideoUploadThread.formatFileSize(3145728));
        return 3145728;
    }

    @Override
    public int getBufferBlockNum() {
        return bufferBlockNum;
    }

    @Override
    public boolean isNetworkAvalid() {
        // Calls hasNetwork each time, so a lost connection shows up without recreating the config.
        return DeviceUtils.hasNetwork(context);
    }


    @Override
    public Hashtable<String, String> getRequestHeaders() {
        return RequestHeaders.getHeaderTable();
    }

    @Override
    public long getRefreshInterval() {
        return 100;
    }
}
