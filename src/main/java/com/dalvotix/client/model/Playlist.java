/*
 * Keeps an ordered song queue with a current index and a cached next song, and can travel through
 * a Parcel or Java serialization. The select and random methods move the index and refresh
 * mNextSong, while prev, next and cacheNext only look at neighbours; the index wraps around at
 * both ends. Several insert methods treat songs with the same positive id as duplicates, and songs
 * with id 0 or below are never matched. The remove methods shift the index so it keeps tracking
 * the same song where they can.
 */
package com.dalvotix.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Parcelable,Serializable {
    private static final long serialVersionUID = 1L;
	/**
	 * createFromParcel must read the list, the index and the next song in the same order that
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}

		public Playlist createFromParcel(Parcel parcel) {
			Playlist pl = new Playlist();
			pl.playlist = parcel.readArrayList(Song.class.getClassLoader());
			pl.selected = parcel.readInt();
			pl.mNextSong = (Song) parcel.readSerializable();
			return pl;
		}
	};
	/**
	 * -1 means nothing is chosen yet; getSelectedIndex turns it into 0 once the list has songs.
	 */
	private int selected = -1;
	private Song mNextSong = null;
	private ArrayList<Song> playlist = new ArrayList<Song>();
	
	public Song getNextSong() {
		return mNextSong;
	}
	
	public void setNextSong(Song song){
		this.mNextSong = song;
	}
	
	public boolean addSong(Song song) {
		if(song==null){
			return false;
		}
		for(int i=0;i<playlist.size();i++) {
			if(playlist.get(i).getId()==song.getId() && song.getId()>0) {
				return false;
			}
		}
		KGLog.d("lccx", "add获取歌曲信息");
		playlist.add(song);
		return true;
	}
	
	public void addAll(List<Song> slist) {
		if (slist != null && playlist != null) {
			playlist.addAll(slist);
		}
	}
	
	public boolean isEmpty() {
        return playlist.size() == 0;
	}

	/**
	 * Advances with wrap-around: with 3 songs, index 2 becomes 0, and the initial -1 becomes 0.
	 */
	public void selectNext() {
		KGLog.e("infox", selected+":size:"+playlist.size());
		if (!isEmpty()) {
			selected++;
			selected = selected % playlist.size();
			mNextSong = getSelectedSong();
		}
	}

	/**
	 * Caches the song after the current one without moving the index.
	 */
	public void cacheNext() {
		if (!isEmpty()) {
			int next = (selected+1) % playlist.size();
			mNextSong = playlist.get(next);
		}
		
	}

	public void randomPlay(){
		if(!isEmpty()){
			selected = ToolUtils.getRandom(playlist.size());
			mNextSong = getSelectedSong();
		}
	}
	
	/**
	 * Unlike selectNext, this leaves mNextSong as it was.
	 */
	public void selectPrev() {
		if (!isEmpty()) {
			selected--;
			if (selected < 0)
				selected = playlist.size() - 1;
			KGLog.e("infox","歌曲索引："+selected);
		}
	}

	public void select(int index) {
		if ((!isEmpty()) && index >= 0 && index < playlist.size()) {
			selected = index;
		}
	}
	public void setSong(Song song,int index){
		playlist.set(index, song);
	}
	public Song prev(){
		int index=selected-1;
		if(index<0){
			index=playlist.size()-1;
		}
		if(playlist!=null && index>=0 && index<playlist.size()) {
			return playlist.get(index);
		}
		return null;
	}
	public Song next(){
		int index=(selected+1)%playlist.size();
		if(playlist!=null && index>=0 && index<playlist.size()){
			return playlist.get(index);
		}
		return null;
	}


	/**
	 * Scans backwards so that removing an entry does not shift indices still to be visited; the
	 * song then ends up last and selected.
	 */
	public void selectOrAdd(Song song){
		for(int i=playlist.size()-1;i>=0;i--){
			if(playlist.get(i).getId()==song.getId() && song.getId()>0) {
				remove(i);
			}
		}
		addSong(song);
		select(playlist.size()-1);
	}

	public  void replaceSong(Song song){
		for(int i=0;i<playlist.size();i++){
			if(playlist.get(i).getId()==song.getId() && song.getId()>0) {
				playlist.set(i,song);
			}
		}
	}
	/**
	 * Same move-to-end as selectOrAdd, but the selection changes only through the shifts that
	 * remove makes.
	 */
	public void addAll(Song song){
		for(int i=playlist.size()-1;i>=0;i--){
			if(playlist.get(i).getId()==song.getId() && song.getId()>0) {
				remove(i);
			}
		}
		addSong(song);
	}
	/** Selects the song, added last when the list does not hold it. */
	public void selectAdd(Song song){
		for(int i=0;i<playlist.size();i++){
			if(playlist.get(i).getId()==song.getId() && song.getId()>0) {
				select(i);
				return;
			}
		}
		addSong(song);
		select(playlist.size()-1);
	}
	public ArrayList<Song> getList(){
		return playlist;
	}
	public void setSelectedIndex(int index) {
		if (isEmpty())
			return;
		selected = index;
	}

	public int getSelectedIndex() {
		if (isEmpty())
			selected = -1;

		
		if(selected==-1 && !isEmpty()) selected =0;
		return selected;
	}

	/**
	 * An index past the end, for example one set through setSelectedIndex, is clamped to the last
	 * song.
	 */
	public Song getSelectedSong() {
		Song song = null;
		if (!isEmpty()) {
			int index = getSelectedIndex();
			if (index >=playlist.size()) {
				index = playlist.size() - 1;
			}

			song = playlist.get(index);
		}
		return song;
	}

	public Song getSong(int index) {
		Song song = null;
		if (index < playlist.size()) {
			song = playlist.get(index);
		}
		return song;
	}

	public int size() {
		return playlist == null ? 0 : playlist.size();
	}

	/**
	 * Keeps the same song selected: with selected 2, removing index 1 gives 1, and removing the
	 * selected song itself moves the selection to the one before it.
	 */
	public void remove(int index) {
		if (playlist != null && index < playlist.size()&& index>=0) {
			if (selected >= index)
				selected--;
			playlist.remove(index);
		}
	}

	/**
	 * Replaces the first entry whose NetPlayController.buildFileKey matches the song's; it never
	 * appends.
	 */
	public void add(Song song) {
		if (playlist!=null && playlist.size()>0 && song != null) {
				for(int i=0;i<playlist.size();i++){
				if (NetPlayController.buildFileKey(playlist.get(i)).equals(
						NetPlayController.buildFileKey(song))) {
					playlist.set(i, song);break;
				}
			}
		}
	}
	public void remove(Song song) {
		if (playlist!=null&&song != null) {
			// Unlike remove(int), the selection, if any, steps back after any successful removal,
			// wherever the song was.
			boolean b= playlist.remove(song);
			if(b && selected>=0){
				selected--;
			}
		}
	}
	
	public void remove(Song song, boolean isdel) {
		if (playlist!=null&&song != null) {
			playlist.remove(song);
		}
	}

	public void clear() {
		if (playlist != null) {
			playlist.clear();
			// Reset to 0 rather than -1, but getSelectedIndex still reports -1 while the list is
			// empty.
			selected = 0;
		}
	}
	 @Override
	    public int describeContents() {  
	        return 0;  
	    }  

	 @Override
	    public void writeToParcel(Parcel dest, int flags) {  
		 dest.writeList(playlist);
		 dest.writeInt(selected);
		 dest.writeSerializable(mNextSong);

	 }
	 
	 
	 
}
