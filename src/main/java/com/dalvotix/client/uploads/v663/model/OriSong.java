package com.dalvotix.client.uploads.v663.model;

import java.io.Serializable;

/**
 * An original song picked for a cover upload: filled by SongSearchTask from the song search
 * (name, singer, album id, hash, audio id, file name) and then from the audio detail (lyricist in
 * lyrics, composer).
 */
public class OriSong implements Serializable {

    public String songName;
    public String singerName;
    public String composer;
    public String lyrics;
    public int albumId;
    public String hash;
    public int audioId;
    public String fileName;
}
