/*
 * Supplies the download settings used for playback streaming by overriding DownloadConfig. The
 * network type comes from PlaybackService's static sNetworkType string, and block size depends on
 * request priority and that type. Most other values are fixed: a 1000 ms refresh, 2 tasks, range
 * requests on, blocking off, and 3 buffer blocks. The cmwap answer and network availability come
 * from the held PlaybackService instance.
 */
package com.zaltatro.android.player;

import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.download.NetworkType;
import com.zaltatro.request.RequestParams;

import java.util.Hashtable;

public class NetworkConfig extends  com.zaltatro.download.DownloadConfig {


    private RequestParams config;

    private PlaybackService service;

    public NetworkConfig(RequestParams config, PlaybackService service) {
        this.config = config;
        this.service = service;
    }

    /**
     * Initialised to 3; no method in this class changes it.
     */
    private int bufferBlockCount = 3;

    @Override
    public NetworkType getNetType() {
        // The type comes from the static PlaybackService.sNetworkType. Any value other than the
        // four strings, null included, maps to UNKNOWN.
        String networkType = PlaybackService.sNetworkType;

        if ("wifi".equals(networkType)) {
            return NetworkType.WIFI;
        } else if ("3G".equals(networkType)) {
            return NetworkType.G3;
        } else if ("2G".equals(networkType)) {
            return NetworkType.G2;
        } else if ("4G".equals(networkType)) {
            return NetworkType.G4;
        }  else {
            return NetworkType.UNKNOWN;
        }
    }

    @Override
    public int getBlockSize() {
        // Only priority 1 on 2G yields 8 KB. For example, priority 1 on 2G gives 8*1024 = 8192
        // bytes, while priority 1 on 4G and any other priority give 32*1024 = 32768 bytes.
        if(config.getPriority() == 1){
            if(isG2Network()){
                return 8*1024;
            }else if(isG3Network()){
                return 32*1024;
            }else if(isWifiNetwork()){
                return 32*1024;
            }
        }
        return 32*1024;
    }

    @Override
    public long getRefreshInterval() {
        return 1000;// 1秒钟
    }

    @Override
    public int getTaskNum() {
        return 2;// 2个线程
    }

    @Override
    public boolean isRange() {
        return true;// 是否断点下载
    }

    @Override
    public boolean isCmwap() {
        // Returns the service's mSupportsCodec flag instead of checking any network property.
        return service.mSupportsCodec;
    }

    @Override
    public boolean isBlock() {
        // Returns false whatever the priority, because the branch is empty.
        if(config.getPriority() == 1){
        }
        return false;
    }

    @Override
    public int getBufferBlockNum() {
        return bufferBlockCount;
    }

    @Override
    public boolean isNetworkAvalid() {
        return DeviceUtils.hasNetwork(service);
    }

    /**
     * Each helper re-reads the static type string on every call.
     */
    private boolean isG2Network(){
        return getNetType() == NetworkType.G2;
    }
    private boolean isG3Network(){
        return getNetType() == NetworkType.G3;
    }
    private boolean isWifiNetwork(){
        return getNetType() == NetworkType.WIFI;
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        // Uses the shared header table from RequestHeaders for every request.
        return RequestHeaders.getHeaderTable();
    }

}
