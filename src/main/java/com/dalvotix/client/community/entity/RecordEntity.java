/*
 * Shared shape of a recording: its length and a path string.
 */
package com.dalvotix.client.community.entity;

public interface RecordEntity {
    /**
     * 录音大小
     */
    long getRecordLen();

    /**
     * 录音路径
     */
    String getPath();
}
