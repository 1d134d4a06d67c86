/*
 * Tracks one recorded file segment by its path, a fixed index and a duration. Only index, path and
 * duration are parcelled. A File object is built lazily from the path and is used for the
 * existence check and for deletion through FileUtils2.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.coolshot.file.FileUtils2;

import java.io.File;

public class RecordFileInfo implements Parcelable {
    /**
     * Transient and not parcelled, so it is rebuilt lazily after unparcelling.
     */
    private transient File file;

    private String path;

    private final int index;

    private long duration;

    public RecordFileInfo(String path, int index) {
        this.index = index;
        this.path = path;
    }

    public RecordFileInfo(String path, int index, long duration) {
        this.index = index;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads index, path and duration in the order writeToParcel writes them.
     */
    protected RecordFileInfo(Parcel in) {
        index = in.readInt();
        path = in.readString();
        duration = in.readLong();
    }

    public static final Creator<RecordFileInfo> CREATOR = new Creator<RecordFileInfo>() {
        @Override
        public RecordFileInfo createFromParcel(Parcel in) {
            return new RecordFileInfo(in);
        }

        @Override
        public RecordFileInfo[] newArray(int size) {
            return new RecordFileInfo[size];
        }
    };

    /**
     * Caches the File on first use; changePath does not reset it, so exists() and delete() keep
     * the path from first use, while copyTo reads the current path.
     */
    private File getFile() {
        if (file == null) file = new File(path);
        return file;
    }

    public boolean exists() {

        return getFile().exists();
    }

    public void delete() {
        FileUtils2.deleteFile(getFile());
    }

    public void copyTo(String out) {
        // Copies by path string rather than through the cached File.
        FileUtils2.copyFile(getPath(), out);
    }

    public void changePath(String path) {
        this.path = path;
    }


    public String getPath() {
        return path;
    }


    public int getIndex() {
        return index;
    }

    /**
     * 增量时间，正数增加时间，负数减少时间
     *
     * @param incrementTime 时间的变化量
     */
    public void syncIncrementPosition(long incrementTime) {
        // Example: a duration of 3000 with an increment of -500 becomes 2500; there is no lower
        // bound, so the result can drop below zero.
        duration = duration + incrementTime;
    }


    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(path);
        dest.writeLong(duration);
    }
}
