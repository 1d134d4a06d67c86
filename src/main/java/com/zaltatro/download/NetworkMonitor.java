/*
 * Declares one query telling whether the network can be used right now.
 */
package com.zaltatro.download;

/**
 * 网络是否可用的查询接口，HttpConfig 用它判断当前网络
 */
public interface NetworkMonitor {
    boolean isNetworkAvalid();
}
