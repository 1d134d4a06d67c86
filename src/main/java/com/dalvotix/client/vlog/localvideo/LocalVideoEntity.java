/*
 * Plain value object for one video found on the device. It is filled from a media store row by
 * LocalVideoLogic and shown by LocalVideoAdapter.
 */
package com.dalvotix.client.vlog.localvideo;

import com.dalvotix.client.activity.SerializableMarker;

public class LocalVideoEntity implements SerializableMarker {
    /**
     * 视频路径
     */
    public String path;

    /**
     * 视频时长
     * 注意是数据库中保存的时长，单位ms
     */
    public long duration;

    /**
     * 视频大小，单位KB
     */
    public long size;

    /**
     * 视频名称
     */
    public String displayName;

    /**
     * 视频上次修改时间
     */
    public long modifyTime;

    /**
     * 视频缩略图路径，通常可以用视频路径来生成
     */
    public String thumbPath;

    /**
     * Media store row id. loadThumbnails uses it to query this video's thumbnail file.
     */
    public int videoId;

    public LocalVideoEntity(String path, String thumbPath, long duration, long size, String displayName, long modifyTime, int videoId) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.size = size;
        this.displayName = displayName;
        this.modifyTime = modifyTime;
        this.videoId = videoId;
    }
}
