/*
 * Supplies download settings: range requests on, two tasks, a refresh interval of 1000, a buffer
 * of three blocks unless changed, and a block size. The block size depends on the request priority
 * and on the network type read from PlaybackService.
 */
package com.zaltatro.framework.download.provider.news;

import android.content.Context;

import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.android.player.PlaybackService;
import com.zaltatro.download.DownloadConfig;
import com.zaltatro.download.NetworkType;
import com.zaltatro.request.RequestParams;

public class KGDownloadConfig extends DownloadConfig {
    /**
     * getBufferBlockNum returns this value. It starts at 3 and changes only through
     * setBufferBlockNum.
     */
    private int needBufferBlockNum = 3;
    private RequestParams paramsWrapper;
    private Context service;

    public KGDownloadConfig(RequestParams paramsWrapper, Context service) {
        this.paramsWrapper = paramsWrapper;
        this.service = service;
    }

    public NetworkType getNetType() {
        // The network type comes from PlaybackService.sNetworkType. Any value other than
        // "wifi", "3G", "2G" or "4G", including null, gives UNKNOWN.
        String str = PlaybackService.sNetworkType;
        if ("wifi".equals(str)) {
            return NetworkType.WIFI;
        }
        if ("3G".equals(str)) {
            return NetworkType.G3;
        }
        if ("2G".equals(str)) {
            return NetworkType.G2;
        }
        if ("4G".equals(str)) {
            return NetworkType.G4;
        }
        return NetworkType.UNKNOWN;
    }

    /**
     * Checks network availability through DeviceUtils, using the context given at construction.
     */
    public boolean isNetworkAvalid() {
        return DeviceUtils.hasNetwork(service);
    }

    public boolean isRange() {
        return true;
    }

    public int getTaskNum() {
        return 2;
    }

    /**
     * Only priority 1 on a 2G network gets the smaller block. For example, priority 1 with
     * sNetworkType "2G" gives 8192, while priority 1 on "wifi", or any other priority, gives
     * 32768.
     */
    public int getBlockSize() {
        if (paramsWrapper.getPriority() == 1) {
            if (is2GNet()) {
                return 8192;
            }
            if (!is3GNet() && isWifiNet()) {
            }
        }
        return 32768;
    }

    public long getRefreshInterval() {
        return 1000;
    }

    public void setBufferBlockNum(int needBufferBlockNum) {
        this.needBufferBlockNum = needBufferBlockNum;
    }

    public int getBufferBlockNum() {
        return needBufferBlockNum;
    }

    public boolean isCmwap() {
        return false;
    }

    /**
     * Each helper calls getNetType again, so its result follows the current value of
     * PlaybackService.sNetworkType.
     */
    private boolean is2GNet() {
        return getNetType() == NetworkType.G2;
    }

    private boolean is3GNet() {
        return getNetType() == NetworkType.G3;
    }

    private boolean isWifiNet() {
        return getNetType() == NetworkType.WIFI;
    }

    @Override
    public boolean isBlock() {
        if (paramsWrapper.getPriority() == 1) {
        }
        return false;
    }

}
