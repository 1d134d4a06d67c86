/*
 * Shows a bottom sheet that acts on one local Song. One row plays the song through
 * PlayerController. The other row opens a LogoutDialog confirmation, which removes the song from
 * the playlist store, optionally deletes its file, and then reports to an OnDeleteListener.
 * hideOption is read only in onCreate, so it must be set before the first show. skipFileDelete and
 * the callback are read when the confirmation is built and when it is confirmed.
 */
package com.dalvotix.client.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

public class LocalSongDeleteDialog extends Dialog implements View.OnClickListener {
    private LinearLayout deleteButton, playButton;
    private Activity activity;

    private Song song;
    protected OnDeleteListener deleteCallback;
    private String extra;
    private boolean hideOption = false;
    /**
     * When true, confirming only notifies the listener: no checkbox is shown, and neither the
     * playlist entry nor the file is removed.
     */
    private boolean skipFileDelete;

    public void setSkipFileDelete(boolean skipFileDelete) {
        this.skipFileDelete = skipFileDelete;
    }

    public interface OnDeleteListener {
        void onSongDeleted(Song song, int delFrom);
    }

    public LocalSongDeleteDialog(Activity activity, Song song, String extra) {
        super(activity, R.style.dialog_play_feature);
        this.extra = extra;
        this.song = song;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_local_song_delete);
        // Re-applies the constructor's song. setSong ignores null, so a null song stays null and
        // onClick will then do nothing.
        setSong(song);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteButton = (LinearLayout) findViewById(R.id.more_song_view7);
        playButton = (LinearLayout) findViewById(R.id.more_song_view8);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // This is evaluated only here, so calling setHideOption after the view is built leaves the
        // play row as it is.
        if (hideOption) playButton.setVisibility(View.GONE);
    }

    /**
     * Null is ignored, so this setter cannot clear a song once one is set.
     */
    public void setSong(Song song) {
        if (song == null) return;
        this.song = song;
    }

    public void setHideOption(boolean hideOption) {
        this.hideOption = hideOption;
    }

    public void setDeleteCallback(OnDeleteListener deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // When either guard trips, nothing happens and the sheet stays open, because cancel below
        // is skipped.
        if (song == null || activity == null)
            return;
        switch (v.getId()) {
            case R.id.more_song_view7:
                confirmDelete();

                break;
            case R.id.more_song_view8:
                UmengEventReporter.reportNextPlay(activity.getClass().getSimpleName());
                PlayerController.playSong(song);
                break;
        }
        // The sheet closes right after the delete row opens the confirmation. The confirmation
        // therefore outlives the sheet, and its listener works from the captured song and
        // activity.
        cancel();
    }

    protected void confirmDelete() {
        final LogoutDialog confirmDialog;
        confirmDialog = new LogoutDialog(activity).setTitle("确定删除所选歌曲?").setMessage("删除歌曲");
        // The checkbox lets the user choose whether the file on disk is removed as well. It
        // appears only when file deletion is allowed.
        if(!skipFileDelete){
            confirmDialog.setCheckBoxVisible(true);
        }
        confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

            @Override
            public void rightClick() {
                if(!skipFileDelete){
                    // On confirm, the playlist entry is removed first. The file is deleted only if
                    // the checkbox is ticked at the moment of the click.
                    PlaylistDao.deleteLocalSong(activity, song);
                    if (confirmDialog.isChecked()) {
                        FileUtil.deleteFile(song.getFilePath());
                    }
                }
                if (deleteCallback != null)
                    deleteCallback.onSongDeleted(song, 1008);
            }
        });
        confirmDialog.show();
    }

}
