/*
 * Changes the shared song list adapter for a favorites list: the song menu dialog is built
 * differently, and extra work runs when a song's more button is tapped.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ringtone.RingtoneDonateController;

import java.util.ArrayList;

public class FavoriteSongAdapter extends BaseComSongAdapter {

    public FavoriteSongAdapter(PathInfo contract, ArrayList<Song> songsList, Activity activity) {
        super(contract, songsList, activity);
    }

    @Override
    public void showSongMenu(Song tempSong) {
        // One dialog is created lazily and then reused. Later calls only swap the song it acts on,
        // and the listener and comment callback are set again each time.
        if (songMenuDialog == null) {
            songMenuDialog = new SongMenuDialog2(activity, tempSong, "");
        } else {
            songMenuDialog.setSong(tempSong);
        }
        if (callback != null) {
            callback.onHeaderPlayed();
        }
        songMenuDialog.setCallback(songMenuListener);
        songMenuDialog.setCommentCallback(this);
        songMenuDialog.show();
        // addDeleteItem runs after show(), on each opening of the menu.
        songMenuDialog.addDeleteItem();
    }

    @Override
    public void onSongMoreClicked(Song tempSong) {
        super.onSongMoreClicked(tempSong);
        // A logged-in user gets a RingtoneDonateController (passing 2), which checks the network
        // and downloads the song. A logged-out user is sent to login only when the activity is a
        // SingBaseCompatActivity; otherwise nothing more happens.
        if (MyApplication.getInstance().isLogin) {
            RingtoneDonateController ringtoneDonateController = new RingtoneDonateController(activity, tempSong, 2);
            ringtoneDonateController.setSong(tempSong);
            ringtoneDonateController.checkNetworkAndDownload();
        } else {
            if (activity instanceof SingBaseCompatActivity) {
                ((SingBaseCompatActivity) activity).toLogin();
            }
        }
    }
}
