package com.zaltatro.shortvideo.media.common;

import android.os.Parcel;
import android.os.Parcelable;

/** One source clip of an edit as the player takes it: its file, its kind (meidaType: 0 video, 1 picture), where it starts and how long it plays in seconds, and the transition into it. */
public class SourceInfo implements Parcelable {
    public String mSourcePath;
    public int meidaType;
    public float mStartTimeS;
    public float mDurationS;
    public int mTransitionType;
    public float mTransitionDurationS;

    public SourceInfo() {
    }

    protected SourceInfo(Parcel in) {
        mSourcePath = in.readString();
        meidaType = in.readInt();
        mStartTimeS = in.readFloat();
        mDurationS = in.readFloat();
        mTransitionType = in.readInt();
        mTransitionDurationS = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSourcePath);
        dest.writeInt(meidaType);
        dest.writeFloat(mStartTimeS);
        dest.writeFloat(mDurationS);
        dest.writeInt(mTransitionType);
        dest.writeFloat(mTransitionDurationS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
