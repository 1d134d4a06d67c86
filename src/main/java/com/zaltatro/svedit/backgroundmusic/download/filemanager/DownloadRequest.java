package com.zaltatro.svedit.backgroundmusic.download.filemanager;

/**
 * A music download request to the tracker.
 */
public class DownloadRequest {

    /**
     * What the tracker is asked: the file hash, the command, and whether the v2 endpoint is used.
     */
    public static class Params {
        public String hash;
        public String cmd;
        public boolean useV2;
    }
}
