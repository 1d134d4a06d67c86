/*
 * Binds the generic PlayQueue operations to concrete storage. List edits go to
 * KugouMusicPlaylistOperation. getSize and removeAt read and write the saved playlist selection
 * through PlaylistDao, and getPosition and moveTo read and write the "PlayModel" preference. The
 * Object-typed interface methods cast to Song and forward to the Song-typed methods, so each
 * operation has one implementation path.
 */
package com.zaltatro.common.player.manager.storage;

import android.content.Context;

import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.android.player.KugouMusicPlaylistOperation;
import com.zaltatro.common.player.manager.c.PlayQueue;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.prefs.PrefsHelper;

import java.util.List;

/**
 * Maps PlayQueue calls onto the stored playlist. Each call goes straight to KugouMusicPlaylistOperation,
 * PlaylistDao or preferences, and nothing is held here.
 */
public class PlaylistController implements PlayQueue {
    private Context context;

    public PlaylistController(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void clear() {
        KugouMusicPlaylistOperation.deletePlayList(context);
    }

    /**
     * A null oldSong is passed on as an empty key.
     */
    public void replaceSong(Song oldSong, Song newSong) {
        KugouMusicPlaylistOperation.insertQueueOperator(
                context,
                oldSong != null ? oldSong.getKey() : "",
                newSong);
    }

    /**
     * The stored list is cleared before the bulk insert, so songlists becomes the entire playlist.
     */
    public void resetPlaylist(Song song, List<Song> songlists) {
        clear();
        addAll2(songlists);
    }

    @Override
    public void addAll2(List list) {
        KugouMusicPlaylistOperation.bulkInsert(context, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Song> getItems() {
        return KugouMusicPlaylistOperation.getBulk(context);
    }

    public void removeSong(Song song) {
        if (song != null) {
            KugouMusicPlaylistOperation.deletePlayList(context, song.getKey());
        }
    }

    public void addSong(Song song) {
        if (song != null) {
        	KugouMusicPlaylistOperation.updatePlayListSong(context, song);
        }
    }

    @Override
    public void putBoolean(String playitem, boolean bb) {
       KugouMusicPlaylistOperation.updateInsertState(context, playitem, bb);
    }

    @Override
    public void putInt(String key, int value) {
       KugouMusicPlaylistOperation.updateMusicState(context, key, value);
    }

    /**
     * Reads the playlist selection value kept by PlaylistDao; removeAt writes the same value.
     */
    @Override
    public int getSize() {
        return PlaylistDao.getPlaylistSelect(context);
    }

    @Override
    public void removeAt(int index) {
        // Saves index as the playlist selection; no song is deleted.
        PlaylistDao.savePlaylistSelect(context, index);
    }

    @Override
    public int getPosition() {
        // Reads the "PlayModel" preference, 1 when unset; moveTo writes the same key.
        return PrefsHelper.getInt(context, "PlayModel", 1);
        
    }

    @Override
    public void moveTo(int index) {
       PrefsHelper.putInt(context, "PlayModel", index);
    }

    public void setUnlock(String key, boolean unlocked) {
        KugouMusicPlaylistOperation.updateLockState(context, key, unlocked);
    }

	@Override
	public void replaceItem(Object src, Object dest) {
		// A non-Song argument throws ClassCastException; null passes the cast and reaches the null
		// handling in replaceSong.
		replaceSong((Song)src, (Song)dest);
	}

	@Override
	public void replaceAll(Object curPlayItem, List src) {
		resetPlaylist((Song)curPlayItem, src);
	}

	@Override
	public void remove(Object object) {
		// Null reaches removeSong, which ignores it.
		removeSong((Song)object);
	}

	@Override
	public void addItem(Object src) {
		// Null reaches addSong, which ignores it.
		addSong((Song)src);
	}

}
