/*
 * Passes a clip's split-screen part count through a Parcel as a single int; writeToParcel writes
 * it, the Parcel constructor reads it back, and CREATOR lets the platform rebuild instances and
 * arrays.
 */
package com.zaltatro.shortvideo.media.api.effect;

import android.os.Parcel;
import android.os.Parcelable;

/** The split-screen setting of one clip: into how many parts the frame is split. */
public class SplitScreenParamNode implements Parcelable {
    public int partCount;

    public SplitScreenParamNode() {
    }

    protected SplitScreenParamNode(Parcel in) {
        partCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to this class has to be written here and read at the same position in the
        // Parcel constructor.
        dest.writeInt(partCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SplitScreenParamNode> CREATOR = new Creator<SplitScreenParamNode>() {
        @Override
        public SplitScreenParamNode createFromParcel(Parcel in) {
            return new SplitScreenParamNode(in);
        }

        @Override
        public SplitScreenParamNode[] newArray(int size) {
            return new SplitScreenParamNode[size];
        }
    };
}
