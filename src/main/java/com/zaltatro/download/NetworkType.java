/*
 * Enumerates the network kinds the download code works with, including UNKNOWN.
 */
package com.zaltatro.download;

/**
 * 下载引擎看到的网络类型
 */
public enum NetworkType {
    WIFI, G2, G3, G4, UNKNOWN
}
