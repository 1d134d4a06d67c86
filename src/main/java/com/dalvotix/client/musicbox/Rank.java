/*
 * Holds one ranking chart's display data: an id, a name, two cover image URLs, the top song names
 * and its songs. Each field is set through a setter and read back by a getter, except the songs,
 * which only toString shows.
 */
package com.dalvotix.client.musicbox;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

public class Rank {

    /**
     * Exposed as getId and setId, and printed under the label "id" by toString.
     */
    private String rankId;
    private String name;
    private String photoUrl;
    private String bigPhotoUrl;
    private String[] topSongNames;
    private ArrayList<Song> songs;

    public String getId() {
        return rankId;
    }

    public void setId(String id) {
        this.rankId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Callers always get at least three entries: a null or shorter array is replaced by three
     * empty strings, so a stored array of two names yields three blanks and both names are
     * dropped.
     */
    public String[] getTopSongNames() {
        if (topSongNames == null || topSongNames.length < 3)
            return new String[]{"", "", ""};
        return topSongNames;
    }

    public String getBigPhotoUrl() {
        return bigPhotoUrl;
    }

    public void setBigPhotoUrl(String bigPhotoUrl) {
        this.bigPhotoUrl = bigPhotoUrl;
    }

    public void setTopSongNames(String[] topSongNames) {
        this.topSongNames = topSongNames;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public String toString() {
        return "Rank{" +
                "id='" + rankId + '\'' +
                ", name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", bigPhotoUrl='" + bigPhotoUrl + '\'' +
                ", topSongNames=" + Arrays.toString(topSongNames) +
                ", songs=" + songs +
                '}';
    }
}
