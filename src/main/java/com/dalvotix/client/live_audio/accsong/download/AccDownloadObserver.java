package com.dalvotix.client.live_audio.accsong.download;

import android.content.Context;

import com.studio.autoupdate.download.DownloadListener;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.live_audio.accsong.provider.DownloadProviderHelper;
import com.zaltatro.download.DownloadFile;

/**
 * Watches every accompaniment transfer: a failed transfer's record is marked failed (state 12),
 * so the download list shows it; progress is logged.
 */
public class AccDownloadObserver implements DownloadListener {
    private final Context context;

    public AccDownloadObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onStateChanged(DownloadFile downloadFile, int state) {
        Logger.debug("AccDownloadObserver", downloadFile.getFileName() + " state:" + state + " progress:" + downloadFile.getProgress());
    }

    @Override
    public void onFailed(DownloadFile downloadFile, int what) {
        downloadFile.setState(12);
        DownloadProviderHelper.update(context, downloadFile);
    }
}
