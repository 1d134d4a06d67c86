/*
 * Parcelable description of a mix job: key, view ports, output directory, cover, md5, size and
 * frame dimensions. The public constructor sets the key, ports, directory and dimensions only, so
 * md5, cover and size stay null or 0 until they are assigned.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MixInfo implements Parcelable {
    public String key;
    public List<ViewPort> ports;
    public String outDir;
    public String md5;
    public String cover;
    public long size;
    public int width;
    public int height;

    public MixInfo(String key, List<ViewPort> viewPorts, String outDir, int width, int height) {
        // Stores the caller's list reference as-is.
        this.ports = viewPorts;
        this.outDir = outDir;
        this.height = height;
        this.width = width;
        this.key = key;
    }

    /**
     * Field order must match writeToParcel exactly.
     */
    protected MixInfo(Parcel in) {
        key = in.readString();
        // Each port is rebuilt by ViewPort.CREATOR, not by any subclass's creator.
        ports = in.createTypedArrayList(ViewPort.CREATOR);
        outDir = in.readString();
        md5 = in.readString();
        cover = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<MixInfo> CREATOR = new Creator<MixInfo>() {
        @Override
        public MixInfo createFromParcel(Parcel in) {
            return new MixInfo(in);
        }

        @Override
        public MixInfo[] newArray(int size) {
            return new MixInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeTypedList(ports);
        dest.writeString(outDir);
        dest.writeString(md5);
        dest.writeString(cover);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
