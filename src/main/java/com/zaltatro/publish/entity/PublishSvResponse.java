/*
 * Response wrapper holding a result code, a message, a time value and the published video entity.
 */
package com.zaltatro.publish.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

public class PublishSvResponse implements BaseEntity {
    public int code;
    public String msg;
    public long times;
    public PublishSvEntity data;
}
