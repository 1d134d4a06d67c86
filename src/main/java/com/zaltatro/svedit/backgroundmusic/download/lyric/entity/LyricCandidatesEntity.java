/*
 * Plain data holder for one lyric candidate: song, singer, duration, score and several id and name
 * fields. It has no behaviour and is the element type of LyricInfoEntity's candidate list.
 */
package com.zaltatro.svedit.backgroundmusic.download.lyric.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

public class LyricCandidatesEntity implements BaseEntity {
    public String accesskey;
    public int adjust;
    public int duration;
    public int hitlayer;
    public String id;
    public int krctype;
    public String language;
    public String nickname;
    public String originame;
    public String origiuid;
    public int score;
    public String singer;
    public String song;
    public String soundname;
    public String sounduid;
    public String transname;
    public String transuid;
    public String uid;
}
