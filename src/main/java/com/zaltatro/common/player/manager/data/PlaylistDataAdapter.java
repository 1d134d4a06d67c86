/*
 * Connects play queue events to persistent storage. As a PlayQueueListener, it turns each queue
 * callback into a write through static playlist and database helpers, and it answers the queue's
 * load calls for items, selected position and play mode. It holds only the Context passed in, so
 * every call goes straight to storage. The untyped Object callbacks are cast to Song, so the queue
 * must hold Song items.
 */
package com.zaltatro.common.player.manager.data;

import android.content.Context;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.KugouMusicPlaylistOperation;
import com.zaltatro.common.player.manager.queue.PlayQueueListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.prefs.PreferenceHelper;

import java.util.List;

public class PlaylistDataAdapter implements PlayQueueListener {

	private Context context;
	
	public PlaylistDataAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public void onClear() {
		KugouMusicPlaylistOperation.deletePlayList(context);
	}
	
	public void insertQueueItem(Song positon, Song item1) {
		// When position is null, the helper gets an empty key rather than null.
		String key = "";
		if (positon != null) {
			key = positon.getKey();
		}
		KugouMusicPlaylistOperation.insertQueueOperator(context, key, item1);
	}
	
	public void replacePlaylist(Song selected, List<Song> songs) {
		// Clears the stored rows first so the bulk insert leaves only the new songs.
		onClear();
		onItemsAdded(songs);
	}
	
	@Override
	public void onItemsAdded(List bodys) {
		KugouMusicPlaylistOperation.bulkInsert(context, bodys);
	}
	
	@Override
	public List<Song> loadItems() {
		return KugouMusicPlaylistOperation.getBulk(context);
	}
	
	public void removeSong(Song body) {
		if (body != null) {
			KugouMusicPlaylistOperation.deletePlayList(context, body.getKey());
		}
	}
	
	public void updateSong(Song body) {
		if (body != null) {
			KugouMusicPlaylistOperation.updatePlayListSong(context, body);
		}
	}
	
	@Override
	public void onInsertPlayChanged(String key, boolean add) {
		KugouMusicPlaylistOperation.updateInsertState(context, key, add);
	}
	
	@Override
	public void onIndexSaved(String key, int position) {
		KugouMusicPlaylistOperation.updateMusicState(context, key, position);
	}
	
	@Override
	public int loadPosition() {
		return KGDBMusicOperation.getPlayListSelect(context);
	}
	
	@Override
	public void onPositionChanged(int position) {
		KGDBMusicOperation.savePlayListSelect(context, position);
	}
	
	@Override
	public int loadPlayMode() {
		// Returns 1 when no mode has been saved; onModeChanged writes the same PlayModel key.
		return PreferenceHelper.getInt(context,"PlayModel", 1);
	}

	@Override
	public void onModeChanged(int playMode) {
		PreferenceHelper.putInt(context, "PlayModel",playMode);
	}
	
	public void updateLockState(String key, boolean isLocked) {
		KugouMusicPlaylistOperation.updateLockState(context, key, isLocked);
	}
	
	@Override
	public void onItemReplaced(Object oldItem, Object newItem) {
		// A replace is stored as a queue insert keyed by oldItem.
		insertQueueItem((Song) oldItem, (Song) newItem);
	}
	
	@Override
	public void onItemsInserted(Object selected, List items) {
		replacePlaylist((Song) selected, items);
	}
	
	@Override
	public void onItemRemoved(Object element) {
		removeSong((Song) element);
	}
	
	@Override
	public void onItemAdded(Object body) {
		// An added item is persisted through updateSong, which skips null.
		updateSong((Song) body);
	}
}
