package com.dalvotix.client.play;

import android.os.Message;
import android.view.View;

import com.zaltatro.download.DownloadFile;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * OK of NewPlayActivity's "song already downloaded, delete it?" prompt: the worker deletes the
 * file and its record (message 24583), then reads the download state again (24577) so the
 * download button shows the song as not downloaded.
 */
class DeleteDownloadListener implements View.OnClickListener {

    private final NewPlayActivity activity;
    private final ConfirmDialog dialog;
    private final DownloadFile downloadFile;

    DeleteDownloadListener(NewPlayActivity activity, ConfirmDialog dialog, DownloadFile downloadFile) {
        this.activity = activity;
        this.dialog = dialog;
        this.downloadFile = downloadFile;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Message msg = Message.obtain();
        msg.what = 24583;
        msg.obj = downloadFile;
        activity.sendBackgroundMessage(msg);
        activity.sendEmptyBackgroundMessage(24577);
    }
}
