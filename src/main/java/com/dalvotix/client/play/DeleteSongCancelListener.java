package com.dalvotix.client.play;

import android.content.DialogInterface;

/**
 * Cancel (back key or outside tap) of PlayActivity's "delete this song?" prompt: the song stays,
 * so there is nothing to undo.
 */
class DeleteSongCancelListener implements DialogInterface.OnCancelListener {

    private final PlayActivity activity;

    DeleteSongCancelListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
