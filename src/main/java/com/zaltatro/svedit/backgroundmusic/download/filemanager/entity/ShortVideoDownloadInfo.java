/*
 * Carries the same fields as DownloadInfo except that the URL is held in an array, and convertInfo
 * copies every field into a new DownloadInfo, keeping only the first URL.
 */
package com.zaltatro.svedit.backgroundmusic.download.filemanager.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

public class ShortVideoDownloadInfo implements BaseEntity
{
    public int status;
    public int fileHead;
    public int q;
    public int fileSize;
    public String fileName;
    /**
     * Starts as a one-slot array holding null, which convertInfo reads at index 0.
     */
    public String[] url = new String[1];
    public String extName;
    public int bitRate;
    public int timeLength;

    public DownloadInfo convertInfo()
    {
        DownloadInfo info = new DownloadInfo();
        info.status = status;
        info.fileHead = fileHead;
        info.q = q;
        info.fileSize = fileSize;
        info.fileName = fileName;
        // Only url[0] is carried over; an empty array here throws ArrayIndexOutOfBoundsException
        // and a null array throws NullPointerException.
        info.url = url[0];
        info.extName = extName;
        info.bitRate = bitRate;
        info.timeLength = timeLength;
        return info;
    }
}
