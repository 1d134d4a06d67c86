/*
 * A Serializable holder of a recommendation response with two blocks, each a title plus a list:
 * related songs as Song and related song lists as DJSongList. The getters return what was set
 * without defaults, so either block, or its title or list, may be null.
 */
package com.dalvotix.client.play.entity;

import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.List;

/**
 * The player's recommendations for the current song (song/songlistrecommend): a block of related
 * songs and a block of related song lists, each with its title. Built by RecommendListRequest.
 */
public class RecommendListEntity implements Serializable {

    private SongBean song;
    private SongListBean songList;

    public SongBean getSong() {
        return song;
    }

    public void setSong(SongBean song) {
        this.song = song;
    }

    public SongListBean getSongList() {
        return songList;
    }

    public void setSongList(SongListBean songList) {
        this.songList = songList;
    }

    /**
     * The songs block. Java serialization of the whole entity also needs Song to be serializable.
     */
    public static class SongBean implements Serializable {
        private String title;
        private List<Song> songs;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Song> getSongs() {
            return songs;
        }

        public void setSongs(List<Song> songs) {
            this.songs = songs;
        }
    }

    /**
     * The song-list block, with its own title separate from the songs block. Serializing it also
     * needs DJSongList to be serializable.
     */
    public static class SongListBean implements Serializable {
        private String title;
        private List<DJSongList> songLists;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<DJSongList> getSongLists() {
            return songLists;
        }

        public void setSongLists(List<DJSongList> songLists) {
            this.songLists = songLists;
        }
    }
}
