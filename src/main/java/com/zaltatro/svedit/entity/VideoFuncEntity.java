/*
 * Describes one entry of a video function menu: an icon, an optional selected-state icon, a
 * display name and a numeric type, carried between components as a Parcelable.
 */
package com.zaltatro.svedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;

public class VideoFuncEntity implements Parcelable, BaseEntity {
    public int iconRes;
    public int iconSelectedRes;
    public String name;
    public int type;

    /**
     * Leaves every field at its default: a null name and zero for both icons and the type.
     */
    public VideoFuncEntity(){

    }

    /**
     * Leaves iconSelectedRes at 0.
     */
    public VideoFuncEntity(int iconRes, String name, int type) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
    }

    public VideoFuncEntity(int iconRes, int iconSelectedRes, String name, int type) {
        this.iconRes = iconRes;
        this.iconSelectedRes = iconSelectedRes;
        this.name = name;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, icon, selected icon, type. The parcel constructor reads the same
        // order, so any added field must go into both at the same position.
        dest.writeString(this.name);
        dest.writeInt(this.iconRes);
        dest.writeInt(this.iconSelectedRes);
        dest.writeInt(this.type);
    }

    protected VideoFuncEntity(Parcel in) {
        this.name = in.readString();
        this.iconRes = in.readInt();
        this.iconSelectedRes = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<VideoFuncEntity> CREATOR = new Creator<VideoFuncEntity>() {
        @Override
        public VideoFuncEntity createFromParcel(Parcel source) {
            return new VideoFuncEntity(source);
        }

        @Override
        public VideoFuncEntity[] newArray(int size) {
            return new VideoFuncEntity[size];
        }
    };
}
