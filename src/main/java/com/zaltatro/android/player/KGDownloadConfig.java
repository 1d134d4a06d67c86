/*
 * Supplies download tuning to the DownloadConfig base by reading the PlaybackService's current
 * network string and fields on every call rather than caching them. getNetType maps the network
 * string to a NetworkType, and getBlockSize uses that to shrink blocks on 2G when the builder's
 * mode is 1. The buffer block count is the one setting callers can change after construction.
 */
package com.zaltatro.android.player;

import com.jalratia.wsing.http.ApiHeaders;
import com.zaltatro.download.DownloadConfig;
import com.zaltatro.download.NetworkType;
import com.zaltatro.download.config.DownloadConfigBuilder;

import java.util.Hashtable;

public class KGDownloadConfig extends DownloadConfig {

	private DownloadConfigBuilder paramsWrapper;
	private PlaybackService service;
	private int needBufferBlockNum = 3;

	public KGDownloadConfig(DownloadConfigBuilder paramsWrapper, PlaybackService service) {
		this.paramsWrapper = paramsWrapper;
		this.service = service;
	}

	@Override
	public NetworkType getNetType() {
		// Matching is exact and case-sensitive, so null or any other string, such as "WIFI", gives
		// UNKNOWN; the literals sit on the left so a null never throws.
		String networkType = service.sNetworkType;
		if ("wifi".equals(networkType)) {
			return NetworkType.WIFI;
		} else if ("3G".equals(networkType)) {
			return NetworkType.G3;
		} else if("2G".equals(networkType)) {
			return NetworkType.G2;
		} else if("4G".equals(networkType)) {
			return NetworkType.G4;
		} else {
			return NetworkType.UNKNOWN;
		}
	}

	@Override
	public int getBlockSize() {
		// Mode 1 on 2G yields 8192 bytes; any other mode or network keeps 32768.
		int size = 32 * 1024;
		if (paramsWrapper.getMode() == 1) {//2g网络下减小block size
			if (is2GNet()) {
				size = 8 * 1024;
			}

		}
		return size;
	}

	@Override
	public int getTaskNum() {
		return 2;
	}

	@Override
	public boolean isCmwap() {
		return service.mSupportsCodec;
	}

	@Override
	public long getRefreshInterval() {
		return 1000;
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
	public int getBufferBlockNum() {
		return needBufferBlockNum;
	}

	@Override
	public boolean isNetworkAvalid() {
		return SystemUtil.isAvalidNetSetting(service);
	}

	public void setBufferBlockNum(int needBufferBlockNum) {
		this.needBufferBlockNum = needBufferBlockNum;
	}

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
	public Hashtable<String, String> getRequestHeaders() {
		return ApiHeaders.buildHeaderTable();
	}

}
