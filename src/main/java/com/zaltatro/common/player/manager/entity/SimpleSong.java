/*
 * A song value (id, name, singer, hash, album, cover, url) that can be passed through an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that
 * same order into a new instance.
 */
package com.zaltatro.common.player.manager.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleSong implements Parcelable {

    protected int songId;

    protected String songName;

    protected String singerName;

    private String hash;
    private String album;
    private String cover;
    private String url;

    /**
     * Declared with the raw Creator type, so createFromParcel and newArray return Object and
     * delegate to the typed helpers below.
     */
    public static final Parcelable.Creator<SimpleSong> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return createSong(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createSongArray(size);
        }

        public SimpleSong createSong(Parcel source) {
            SimpleSong song = new SimpleSong();
            song.songId = source.readInt();
            song.songName = source.readString();
            song.singerName = source.readString();
            song.hash = source.readString();
            // url is read before album and cover, matching writeToParcel. Both sequences must keep
            // the same order, or later fields receive the wrong values.
            song.url = source.readString();
            song.album = source.readString();
            song.cover = source.readString();
            return song;
        }

        public SimpleSong[] createSongArray(int size) {
            return new SimpleSong[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(songId);
        dest.writeString(songName);
        dest.writeString(singerName);
        dest.writeString(hash);
        dest.writeString(url);
        dest.writeString(album);
        dest.writeString(cover);

    }
}
