/*
 * Base dialog that fetches a song's details through SongCommentRequest and hands the loaded Song
 * to onSongLoaded, which subclasses override. A dismiss wrapper keeps the caller's listener in a
 * field and runs it, then cancels requests under this dialog's tag once a request object exists.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.comment.SongCommentRequest;

public class BaseSongDialog extends Dialog implements BaseLogic.LogicCallback {

    /**
     * Used both to create the request and to cancel it on dismiss.
     */
    private final String requestTag = "moewReqTag";
    protected Song song;
    private SongCommentRequest player;

    public BaseSongDialog(Context context, int theme) {
        super(context, theme);
        setupDismissHandler();
    }

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setupDismissHandler() {
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                if (player != null) {
                    MyApplication.getRequestQueenManager().cancelAll(requestTag);
                }
            }
        });
    }

    /**
     * Skips null and the song already loaded. Otherwise it clears the cached song and requests its
     * details, creating the request on first use with this dialog as callback.
     */
    protected void playSong(final Song song) {
        if (song == null) {
            return;
        }
        if (player == null) {
            player = new SongCommentRequest(requestTag, this);
        }
        if (this.song == null || !this.song.equals(song)) {
            this.song = null;
            player.sendSong(song);
        }
    }

    @Override
    public void onLogicCallback(LogicResult data, int id) {
        // Results that arrive after dismissal are ignored.
        if (!isShowing()) {
            return;
        }
        switch (id) {
            // song details returned by the request
            case 8195:
                this.song = (Song) data.getReturnObject();
                onSongLoaded(song);
                break;
        }
    }

    protected void onSongLoaded(Song song) {
    }

    /**
     * Returns false by default; subclasses can override it.
     */
    protected boolean isSongAllowed(Song song) {
        return false;
    }

}
