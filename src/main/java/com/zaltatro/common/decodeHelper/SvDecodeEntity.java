/*
 * Response shape: a status code, a message, a timestamp and a data object that holds the decode
 * mode and the list-play setting.
 */
package com.zaltatro.common.decodeHelper;

import com.zaltatro.svcommon.entity.BaseEntity;

public class SvDecodeEntity implements BaseEntity {

    public int code;
    public String msg;
    public DataBean data;
    public long times;

    public static class DataBean implements BaseEntity {
        public int decodeMode;
        public int enabledListPlay;
    }
}
