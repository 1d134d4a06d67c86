/*
 * Holds one saved video edit draft, made of the owner's id, an edit session, a file path, a
 * creation time and a cover image path, and writes it to and rebuilds it from an Android Parcel.
 */
package com.zaltatro.draft.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.session.SvEditSession;
import com.zaltatro.svcommon.entity.BaseEntity;

public class VideoDraftEntity implements Parcelable, BaseEntity {

    public long userId;

    public SvEditSession session;

    public String path;

    public long createTime;

    public String coverPath;

    public VideoDraftEntity() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order that the Parcel constructor reads them, so changing
        // one side without the other shifts every later value.
        dest.writeLong(this.userId);
        dest.writeParcelable(this.session, flags);
        dest.writeString(this.path);
        dest.writeLong(this.createTime);
        dest.writeString(this.coverPath);
    }

    protected VideoDraftEntity(Parcel in) {
        this.userId = in.readLong();
        // The session is read with SvEditSession's class loader so that its own Parcelable class
        // can be found.
        this.session = in.readParcelable(SvEditSession.class.getClassLoader());
        this.path = in.readString();
        this.createTime = in.readLong();
        this.coverPath = in.readString();
    }

    public static final Parcelable.Creator<VideoDraftEntity> CREATOR = new Parcelable.Creator<VideoDraftEntity>() {
        @Override
        public VideoDraftEntity createFromParcel(Parcel source) {
            return new VideoDraftEntity(source);
        }

        @Override
        public VideoDraftEntity[] newArray(int size) {
            return new VideoDraftEntity[size];
        }
    };
}
