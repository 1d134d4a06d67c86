/*
 * Extends SongMenuDialog2 so that the collect, comment and share items are disabled for songs with
 * status -2, -3 or -4 and enabled for any other status. The check runs when the parent reports a
 * loaded song. It also runs when setSong receives a non-null song while the menu has items; in
 * that case playSong runs first.
 */
package com.dalvotix.client.dialog;

import android.app.Activity;

import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SongMenuDialog extends SongMenuDialog2 {

    private void setOptionsEnabled(Song song) {
        // For example, status -3 disables all three items, while status 0 enables them.
        if (song.getStatus() == -2 || song.getStatus() == -3 || song.getStatus() == -4) {
            collectItem.setEnabled(false);
            commentItem.setEnabled(false);
            shareItem.setEnabled(false);
        } else {
            collectItem.setEnabled(true);
            commentItem.setEnabled(true);
            shareItem.setEnabled(true);
        }
    }

    @Override
    protected void onSongLoaded(Song song) {
        super.onSongLoaded(song);
        setOptionsEnabled(song);
    }

    public SongMenuDialog(Activity activity, Song song) {
        super(activity, song);
    }

    @Override
    public void setSong(Song song) {
        super.setSong(song);
        ArrayList<MenuItem> items = getMenuItems();
        if (song != null && items != null && items.size() > 0) {
            playSong(song);
            setOptionsEnabled(song);
        }
    }
}
