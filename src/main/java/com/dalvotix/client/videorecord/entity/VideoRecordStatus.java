/*
 * Integer status codes for a video record: negative for NOTPASS, DELETE and LOWER, zero for ADOPT,
 * positive for the WAIT stages.
 */
package com.dalvotix.client.videorecord.entity;

public class VideoRecordStatus {
    public static final int STATUS_NOTPASS=-1;//（int）-1系统未通过
    public static final int STATUS_DELETE=-2;
    public static final int STATUS_LOWER=-3;
    public static final int STATUS_ADOPT=0;//（int）0通过状态
    public static final int STATUS_WAIT_SCAN=1;//（int）1处理中状态
    public static final int STATUS_WAIT_TRANSCODING=2;//（int）2转码中状态
    public static final int STATUS_WAIT_EXAMINE=3;//（int）3等待审核状态
}
