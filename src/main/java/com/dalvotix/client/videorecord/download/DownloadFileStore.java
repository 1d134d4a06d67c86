/*
 * Persists download records through the inherited DownloadFileDao and adds a lookup by key via
 * KGDBOperation, using the context kept at construction.
 */
package com.dalvotix.client.videorecord.download;

import android.content.Context;

import com.zaltatro.android.player.DownloadFileDao;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.download.provider.KGDBOperation;

public class DownloadFileStore extends DownloadFileDao {
    private Context context;

    public DownloadFileStore(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * MvDownloader passes its MD5 mv key here as the url argument.
     */
    public DownloadFile findDownloadFile(String url) {
        return KGDBOperation.queryDownloadFileAll(context, url);
    }
}
