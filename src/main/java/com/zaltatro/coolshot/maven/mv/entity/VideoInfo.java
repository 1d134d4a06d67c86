/*
 * Holds the metadata of one output video: text, topic, template, encoding settings and an
 * album-save flag. Every field has a default, and the object can travel as a Parcel or through
 * Java serialization.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoInfo implements Parcelable, Serializable {
    public String title = "";
    public String inspiration = "";
    public int shoottogether = 0;
    public int topic_id = -1;
    public String topic_name = "";
    public int shootmvid = 0;
    /**
     * The default bitrate is 2 * 1024 * 1024 = 2097152.
     */
    public int bitrate = 2 * 1024 * 1024;
    public long duration = 0;
    public int resolution_x = 0;
    public int resolution_y = 0;
    public String ext = "mp4";
    public int template_id;
    public boolean isSaveToAlbum;

    public VideoInfo() {
    }

    /**
     * template_id is read right after shootmvid, not in declaration order. This matches
     * writeToParcel, so both methods must keep that order.
     */
    protected VideoInfo(Parcel in) {
        title = in.readString();
        inspiration = in.readString();
        shoottogether = in.readInt();
        topic_id = in.readInt();
        topic_name = in.readString();
        shootmvid = in.readInt();
        template_id = in.readInt();
        bitrate = in.readInt();
        duration = in.readLong();
        resolution_x = in.readInt();
        resolution_y = in.readInt();
        ext = in.readString();
        isSaveToAlbum = in.readByte() != 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(inspiration);
        dest.writeInt(shoottogether);
        dest.writeInt(topic_id);
        dest.writeString(topic_name);
        dest.writeInt(shootmvid);
        dest.writeInt(template_id);
        dest.writeInt(bitrate);
        dest.writeLong(duration);
        dest.writeInt(resolution_x);
        dest.writeInt(resolution_y);
        dest.writeString(ext);
        dest.writeByte((byte) (isSaveToAlbum ? 1 : 0));
    }
}
