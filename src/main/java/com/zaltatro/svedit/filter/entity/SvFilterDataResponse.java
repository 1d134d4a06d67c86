/*
 * Response envelope with a status code, a times value, a message and the filter entries in data.
 */
package com.zaltatro.svedit.filter.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

import java.util.List;

public class SvFilterDataResponse implements BaseEntity {
    public int code;

    public long times;

    public List<SVFilterDataEntity> data;

    public String msg;
}
