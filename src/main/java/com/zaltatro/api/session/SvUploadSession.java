package com.zaltatro.api.session;

/**
 * The upload state of the current edit that SvEditSessionManager keeps: the local files made for
 * the upload (compound mp4, covers, first frame) and the names and hash the file store gave them.
 * reset empties every field.
 */
public class SvUploadSession {
    public String compoundMp4Path = "";
    public String videoCoverPath = "";
    public String webpCoverPath = "";
    public String firstFramePath = "";
    public String coverBssFileName = "";
    public String videoBssFileName = "";
    public String videoBssHash = "";
    public String firstFrameBssFileName = "";
    public String gifWebpFileName = "";
    public long coverStartTime;

    public void reset() {
        compoundMp4Path = "";
        videoCoverPath = "";
        webpCoverPath = "";
        firstFramePath = "";
        coverBssFileName = "";
        videoBssFileName = "";
        videoBssHash = "";
        firstFrameBssFileName = "";
        gifWebpFileName = "";
        coverStartTime = 0;
    }
}
