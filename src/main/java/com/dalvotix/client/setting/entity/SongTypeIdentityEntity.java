/*
 * Parcelable tag record holding two ints, main_tag and sub_tab, and a style string. writeToParcel
 * and the Parcel constructor use the same order (main_tag, sub_tab, style), and the two must stay
 * in step for a round trip to work. CREATOR rebuilds single instances and arrays from a parcel.
 */
package com.dalvotix.client.setting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SongTypeIdentityEntity implements Parcelable {
    private int main_tag;
    private int sub_tab;
    private String style;

    public int getMain_tag() {
        return main_tag;
    }

    public void setMain_tag(int main_tag) {
        this.main_tag = main_tag;
    }

    public int getSub_tab() {
        return sub_tab;
    }

    public void setSub_tab(int sub_tab) {
        this.sub_tab = sub_tab;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(main_tag);
        dest.writeInt(sub_tab);
        // writeString accepts null and readString returns it, so an unset style survives a round
        // trip.
        dest.writeString(style);
    }

    public SongTypeIdentityEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SongTypeIdentityEntity(Parcel in) {
        main_tag = in.readInt();
        sub_tab = in.readInt();
        style = in.readString();
    }

    public static final Creator<SongTypeIdentityEntity> CREATOR = new Creator<SongTypeIdentityEntity>() {
        @Override
        public SongTypeIdentityEntity createFromParcel(Parcel in) {
            return new SongTypeIdentityEntity(in);
        }

        @Override
        public SongTypeIdentityEntity[] newArray(int size) {
            return new SongTypeIdentityEntity[size];
        }
    };
}
