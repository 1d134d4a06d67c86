package com.zaltatro.svedit.backgroundmusic.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

/**
 * Server reply for a recommended background music page. Code 0 is success, and data then holds
 * the page.
 */
public class BackMusicResponse implements BaseEntity {
    public int code;

    public String msg;

    public BackgroundMusicDataEntity data;
}
