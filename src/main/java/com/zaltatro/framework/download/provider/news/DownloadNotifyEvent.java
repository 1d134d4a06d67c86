/*
 * Event that extends NotifyMsgEvent, passing the message and position to its base and carrying the
 * song, its DownloadFile, a free text field and an integer tag set by the constructor.
 */
package com.zaltatro.framework.download.provider.news;

import com.zaltatro.download.DownloadFile;
import com.dalvotix.client.model.Song;

public class DownloadNotifyEvent extends NotifyMsgEvent {
    public Song song;
    public DownloadFile downloadFile;
    public String test;
    public int tag;

    public DownloadNotifyEvent(String msg, int position, Song song, DownloadFile downloadFile, String test, int tag) {
        super(msg, position);
        this.song = song;
        this.test = test;
        this.downloadFile = downloadFile;
        this.tag = tag;
    }
}
