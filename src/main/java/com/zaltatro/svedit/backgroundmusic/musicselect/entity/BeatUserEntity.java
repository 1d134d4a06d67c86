/*
 * Carries a user's identity, kugouId, nick name and logo URL between Android components as a
 * Parcelable, writing the four fields to a Parcel and rebuilding them through CREATOR in the same
 * order.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;

public class BeatUserEntity implements Parcelable, BaseEntity {
    public int identity;
    public int kugouId;
    public String nickName;

    public String userLogo;

    public BeatUserEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, two ints then two strings;
     * changing one side alone would misread every later field.
     */
    protected BeatUserEntity(Parcel in) {
        identity = in.readInt();
        kugouId = in.readInt();
        nickName = in.readString();
        userLogo = in.readString();
    }

    public static final Creator<BeatUserEntity> CREATOR = new Creator<BeatUserEntity>() {
        @Override
        public BeatUserEntity createFromParcel(Parcel in) {
            return new BeatUserEntity(in);
        }

        @Override
        public BeatUserEntity[] newArray(int size) {
            return new BeatUserEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(identity);
        dest.writeInt(kugouId);
        dest.writeString(nickName);
        dest.writeString(userLogo);
    }
}
