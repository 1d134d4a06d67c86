/*
 * Plain data holder for a lyric download result: a status, format, charset, info text and content
 * string.
 */
package com.zaltatro.svedit.backgroundmusic.download.lyric.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

public class LyricDownloadEntity implements BaseEntity {
    public int status;
    public String fmt;
    public String charset;
    public String info;
    public String content;
}
