package com.zaltatro.materialselection.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.materialselection.MediaType;

/**
 * One photo or video of the album as MediaStore gives it: its file, mime type, size in bytes,
 * width and height in px and duration in ms (0 for a photo), plus its place in the selection.
 */
public class MaterialItem implements Parcelable {
    private String path;
    private String mimeType;
    private long size;
    private int width;
    private int height;
    private long duration;
    private int index;

    public MaterialItem(String path, String mimeType, long size, int width, int height, long duration) {
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    /**
     * An item taken back from the editor: its file, its duration and its mime type. The trim
     * range stays with the editor's own item.
     */
    public MaterialItem(String path, long sourceStart, long displayEnd, long effectiveDuration, long duration, String mimeType) {
        this(path, mimeType, 0, 0, 0, duration);
    }

    protected MaterialItem(Parcel in) {
        this.path = in.readString();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
        this.index = in.readInt();
    }

    public static final Creator<MaterialItem> CREATOR = new Creator<MaterialItem>() {
        @Override
        public MaterialItem createFromParcel(Parcel in) {
            return new MaterialItem(in);
        }

        @Override
        public MaterialItem[] newArray(int size) {
            return new MaterialItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isImage() {
        return MediaType.isImageMime(mimeType);
    }

    public boolean isVideo() {
        return MediaType.isVideoMime(mimeType);
    }

    /** Two items are the same material when they name the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MaterialItem)) {
            return false;
        }
        String other = ((MaterialItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
