/*
 * Mutable record of public fields describing one file to fetch, with a single URL string;
 * ShortVideoDownloadInfo.convertInfo fills one in.
 */
package com.zaltatro.svedit.backgroundmusic.download.filemanager.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

public class DownloadInfo implements BaseEntity
{
    public int status;
    public int fileHead;
    public int q;
    public int fileSize;
    public String fileName;
    public String url;
    public String extName;
    public int bitRate;
    public int timeLength;
}
