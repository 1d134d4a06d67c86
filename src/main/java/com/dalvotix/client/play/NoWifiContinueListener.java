package com.dalvotix.client.play;

import android.view.View;

import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "继续" of NewPlayActivity's no-wifi prompt: downloading over mobile data is allowed from now
 * on (the same preference the song downloader sets), and the download check starts.
 */
class NoWifiContinueListener implements View.OnClickListener {

    private final NewPlayActivity activity;
    private final ConfirmDialog dialog;

    NoWifiContinueListener(NewPlayActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AppPreferences.getInstance().setNetworkDownloadAlert(true);
        activity.showLoadingDialog();
        activity.startCheckTask(activity.currentSong);
    }
}
