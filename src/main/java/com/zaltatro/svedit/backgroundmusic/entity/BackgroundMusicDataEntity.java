package com.zaltatro.svedit.backgroundmusic.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

import java.util.List;

/**
 * One page of recommended background music, and whether another page follows.
 */
public class BackgroundMusicDataEntity implements BaseEntity {
    public List<BackgroundMusicEntity> list;

    public boolean hasNext;
}
