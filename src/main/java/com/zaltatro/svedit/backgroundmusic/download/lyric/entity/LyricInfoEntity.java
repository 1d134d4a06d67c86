/*
 * Data holder for a lyric lookup response: an error code and message, a status, and the candidate
 * list.
 */
package com.zaltatro.svedit.backgroundmusic.download.lyric.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

import java.util.List;

public class LyricInfoEntity implements BaseEntity {

    public int errcode;
    public String errmsg;
    public int status;
    public List<LyricCandidatesEntity> candidates;

}
