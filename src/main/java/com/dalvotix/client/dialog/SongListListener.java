package com.dalvotix.client.dialog;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * Gets the outcome of a song selection dialog: songs chosen for deletion (to confirm), and the
 * list after it was changed or after songs were deleted from it.
 */
public interface SongListListener {

    void confirmDelete(ArrayList<Song> songs);

    void onPlaylistChanged(ArrayList<Song> songlist);

    void onPlaylistDeleted(ArrayList<Song> songlist);
}
