/*
 * Carries one picture's motion settings across a Parcel. writeToParcel writes the fields in the
 * order duration, speed, type, and the Parcel constructor reads them back in that order; CREATOR
 * is how the platform rebuilds instances.
 */
package com.zaltatro.shortvideo.media.api.effect;

import android.os.Parcel;
import android.os.Parcelable;

/** The motion of one picture of an edit: its duration in ms, its speed and its motion type. */
public class PictureDynamicParamNode implements Parcelable {
    public long duration;
    public float speed;
    public int type;

    public PictureDynamicParamNode() {
    }

    /**
     * The reads must match writeToParcel field for field, since a Parcel holds no field names;
     * swapping two reads would mix up the values without any error.
     */
    protected PictureDynamicParamNode(Parcel in) {
        duration = in.readLong();
        speed = in.readFloat();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeFloat(speed);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureDynamicParamNode> CREATOR = new Creator<PictureDynamicParamNode>() {
        @Override
        public PictureDynamicParamNode createFromParcel(Parcel in) {
            return new PictureDynamicParamNode(in);
        }

        @Override
        public PictureDynamicParamNode[] newArray(int size) {
            return new PictureDynamicParamNode[size];
        }
    };
}
