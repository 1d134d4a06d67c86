/*
 * Wraps a named list of VideoModel templates for passing as a Parcel. Only CREATOR builds an
 * instance, and the list is written and read before the name.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoModelList implements Parcelable{
    public ArrayList<VideoModel> tpl;
    public String name;
    public static final String TAG = "VideoModelList.dt";

    private VideoModelList(Parcel in) {
        // Each element is rebuilt through VideoModel.CREATOR, so VideoModel's own parcel order
        // decides how the list entries are read.
        tpl = in.createTypedArrayList(VideoModel.CREATOR);
        name = in.readString();
    }

    public static final Creator<VideoModelList> CREATOR = new Creator<VideoModelList>() {
        @Override
        public VideoModelList createFromParcel(Parcel in) {
            return new VideoModelList(in);
        }

        @Override
        public VideoModelList[] newArray(int size) {
            return new VideoModelList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tpl);
        dest.writeString(name);
    }
}
