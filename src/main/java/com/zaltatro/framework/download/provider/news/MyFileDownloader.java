/*
 * Creates downloader objects whose state codes are replaced by this app's numbering right after
 * each superclass constructor runs.
 */
package com.zaltatro.framework.download.provider.news;

import com.zaltatro.download.DownloadErrorCode;

public class MyFileDownloader extends DownloadErrorCode {
    public MyFileDownloader(String url, String fileName) {
        super(url, fileName);
        init();
    }

    public MyFileDownloader(String url, String fileName, String key) {
        super(url, fileName, key);
        init();
    }

    public MyFileDownloader(String url, String fileName, long fileSize) {
        super(url, fileName, fileSize);
        init();
    }

    public MyFileDownloader(String url, String fileName, String key, long fileSize, String fileId) {
        super(url, fileName, key, fileSize, fileId);
        init();
    }

    /**
     * These numbers must stay in line with the literals used elsewhere. MyCursorAdapter labels and
     * acts on codes 1 to 12, and KGOperator treats 12 as finished. For example, a row in state 5
     * (INTERUPT here) gets the restart action.
     */
    private void init() {
        PREPAREING = 2;
        READY = 3;
        DOWNLOADING = 1;
        INTERUPT = 5;
        FINISH = 12;
        PENDING = 4;
        CREATE_FILE_ERROR = 6;
        GET_FILE_SIZE_ERROR = 7;
        TIMEOUT_ERROR = 8;
        NETWORK_ERROR = 9;
        FILE_NOT_FOUND = 10;
        SERVICE_ERROR = 11;
    }
}
