package com.dalvotix.client.dialog;

import android.view.View;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.PlaybackServiceUtil;

/**
 * OK button of PlayMoreDialog's "clear all" confirmation: empties the stored play list and the
 * player, then the dialog's list.
 */
class ClearSongsListener implements View.OnClickListener {

    private final PlayMoreDialog dialog;

    ClearSongsListener(PlayMoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.confirmDialog.dismiss();
        KGDBMusicOperation.deletePlayListAll(dialog.getContext(), KGDBMusicOperation.PLAYLIST_NAME);
        PlaybackServiceUtil.clearPlayer();
        dialog.songs.clear();
        dialog.adapter.notifyDataSetChanged();
        dialog.showMessage(dialog.playHint);
    }
}
