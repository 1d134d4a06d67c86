/*
 * Parcelable holder for a play response's data: the usability flags, the music entity, a message
 * and the play URLs.
 */
package com.zaltatro.svedit.backgroundmusic.download.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.entity.PlayEntity;

public class BackgroundMusicPlayEntity implements Parcelable ,BaseEntity {

    public boolean can_use;
        public boolean is_replace;
    public BackgroundMusicEntity kadian;
    public String msg;


    public PlayEntity play;

    /**
     * Rebuilds instances through the Parcel constructor; newArray supplies typed arrays.
     */
    public static final Creator<BackgroundMusicPlayEntity> CREATOR = new Creator<BackgroundMusicPlayEntity>() {
        @Override
        public BackgroundMusicPlayEntity createFromParcel(Parcel in) {
            return new BackgroundMusicPlayEntity(in);
        }

        @Override
        public BackgroundMusicPlayEntity[] newArray(int size) {
            return new BackgroundMusicPlayEntity[size];
        }
    };

    public BackgroundMusicPlayEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other misaligns every later field.
     */
    protected BackgroundMusicPlayEntity(Parcel in) {
        can_use = in.readByte() != 0;
        is_replace = in.readByte() != 0;
        kadian = in.readParcelable(BackgroundMusicEntity.class.getClassLoader());
        msg = in.readString();
        play = in.readParcelable(PlayEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0, and are read back as true when nonzero.
        dest.writeByte((byte) (can_use ? 1 : 0));
        dest.writeByte((byte) (is_replace ? 1 : 0));
        dest.writeParcelable(kadian, flags);
        dest.writeString(msg);
        dest.writeParcelable(play, flags);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flag bits are set.
        return 0;
    }
}
