package com.dalvotix.client.play;

import android.content.DialogInterface;

/**
 * Cancel (back key or outside tap) of PlayActivity's "clear the play list?" prompt: the list
 * stays as it is, so there is nothing to undo.
 */
class ClearPlaylistCancelListener implements DialogInterface.OnCancelListener {

    private final PlayActivity activity;

    ClearPlaylistCancelListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
