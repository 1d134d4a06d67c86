/*
 * Parcelable pair of a topic id and title.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MVTopic implements Parcelable {

    public static final String KEY = "MVTopic";
    public int id;
    public String title;

    public MVTopic(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads the int and then the string, in the same order writeToParcel writes them; changing one
     * order without the other corrupts unparcelled values.
     */
    protected MVTopic(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MVTopic> CREATOR = new Creator<MVTopic>() {
        @Override
        public MVTopic createFromParcel(Parcel in) {
            return new MVTopic(in);
        }

        @Override
        public MVTopic[] newArray(int size) {
            return new MVTopic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }
}
