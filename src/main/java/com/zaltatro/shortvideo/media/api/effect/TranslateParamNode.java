/*
 * Moves one transition's settings through a Parcel: writeToParcel puts filterType, startTime and
 * endTime in that order, the Parcel constructor reads them back the same way, and CREATOR lets the
 * platform rebuild instances.
 */
package com.zaltatro.shortvideo.media.api.effect;

import android.os.Parcel;
import android.os.Parcelable;

/** One transition between two clips: its type (filterType, -1 for none) and its start and end in seconds. */
public class TranslateParamNode implements Parcelable {
    public int filterType;
    public float startTime;
    public float endTime;

    /**
     * This constructor leaves filterType at 0, not -1, so a caller that wants no transition has to
     * set -1 itself.
     */
    public TranslateParamNode() {
    }

    protected TranslateParamNode(Parcel in) {
        filterType = in.readInt();
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterType);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TranslateParamNode> CREATOR = new Creator<TranslateParamNode>() {
        @Override
        public TranslateParamNode createFromParcel(Parcel in) {
            return new TranslateParamNode(in);
        }

        @Override
        public TranslateParamNode[] newArray(int size) {
            return new TranslateParamNode[size];
        }
    };
}
