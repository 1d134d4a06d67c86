package com.dalvotix.client.ums.model;

import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable result carrying a song list, a tag and a more-available flag. The flag is also
 * exposed as a status code.
 */
public class SongListReport implements Serializable {
    private List<Song> songs;
    private String tag;
    private boolean more;

    public SongListReport(List<Song> songs, String tag, boolean more) {
        this.songs = songs;
        this.tag = tag;
        this.more = more;
    }

    public boolean isMore() {
        return more;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns "1" when more songs are available and "2" otherwise.
     */
    public String getStatusCode() {
        return more ? "1" : "2";
    }
}
