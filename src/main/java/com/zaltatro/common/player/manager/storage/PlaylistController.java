package com.zaltatro.common.player.manager.storage;

import android.content.Context;

import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.android.player.PlaylistDao2;
import com.zaltatro.common.player.manager.queue.PlayQueue;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.prefs.PrefsHelper;

import java.util.List;

/**
 * Maps PlayQueue calls onto the stored playlist. Each call goes straight to PlaylistDao2,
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
        PlaylistDao2.clearAll(context);
    }

    public void replaceSong(Song oldSong, Song newSong) {
        // A null old song passes an empty key.
        PlaylistDao2.insertKeyedSong(
                context,
                oldSong != null ? oldSong.getKey() : "",
                newSong);
    }

    public void resetPlaylist(Song song, List<Song> songlists) {
        // Clearing first leaves the stored list holding only songlists.
        clear();
        addAll2(songlists);
    }

    @Override
    public void addAll2(List list) {
        PlaylistDao2.insertSongs(context, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Song> getItems() {
        return PlaylistDao2.querySongs(context);
    }

    public void removeSong(Song song) {
        if (song != null) {
            PlaylistDao2.deleteSong(context, song.getKey());
        }
    }

    public void addSong(Song song) {
        if (song != null) {
        	PlaylistDao2.updateSong(context, song);
        }
    }

    @Override
    public void putBoolean(String playitem, boolean bb) {
       PlaylistDao2.setInsertPlay(context, playitem, bb);
    }

    @Override
    public void putInt(String key, int value) {
       PlaylistDao2.setMusicState(context, key, value);
    }

    /**
     * Returns the saved playlist selection from PlaylistDao, not a count of items.
     */
    @Override
    public int getSize() {
        return PlaylistDao.getPlaylistSelect(context);
    }

    /**
     * Stores index as the playlist selection. No song is deleted.
     */
    @Override
    public void removeAt(int index) {
        PlaylistDao.savePlaylistSelect(context, index);
    }

    /**
     * Reads the "PlayModel" preference, or 1 when it is unset. moveTo writes the same key.
     */
    @Override
    public int getPosition() {
        return PrefsHelper.getInt(context, "PlayModel", 1);
        
    }

    @Override
    public void moveTo(int index) {
       PrefsHelper.putInt(context, "PlayModel", index);
    }

    public void setUnlock(String key, boolean unlocked) {
        PlaylistDao2.setUnlock(context, key, unlocked);
    }

	/**
	 * Object arguments are cast to Song, so any other type throws ClassCastException.
	 */
	@Override
	public void replaceItem(Object src, Object dest) {
		replaceSong((Song)src, (Song)dest);
	}

	@Override
	public void replaceAll(Object curPlayItem, List src) {
		resetPlaylist((Song)curPlayItem, src);
	}

	@Override
	public void remove(Object object) {
		removeSong((Song)object);
	}

	@Override
	public void addItem(Object src) {
		addSong((Song)src);
	}

}
