/*
 * Holds one clip's edit timing on top of the base media item: target start and end, source start,
 * display end, speed, layer, transition and a reversed flag. It travels between components as a
 * Parcelable. The superclass writes its own fields first and this class then appends a fixed
 * subset. It can be duplicated through clone or copy. Two getters fill in unset values: display
 * end falls back to end time, and effective duration falls back to duration.
 */
package com.zaltatro.svedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.materialselection.data.MaterialItem;

public class MaterialEditPlayerItem extends MaterialItem implements Cloneable {
    private long startTime; //目标开始时间
    private long endTime; //目标结束时间
    private long sourceStart; //源开始时间
    private long displayEnd;
    private long duration; //源时长
    private long effectiveDuration;//有效时长，未设置时取duration
    private float speed; //压缩速度
    private int layerIndex; //层数

    public boolean reversed;
    private int transition; //转场类型

    /**
     * The duration argument goes only to the superclass. This class's own duration field stays 0
     * until setDuration is called, so getEffectiveDuration also returns 0 until then unless an
     * effective duration was set.
     */
    public MaterialEditPlayerItem(String title, String path, long duration, int width, int height, long modifyTime) {
        super(title, path, duration, width, height, modifyTime);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: start, end, effective duration,
     * duration, layer, speed, reversed. sourceStart, displayEnd and transition are not in the
     * parcel and come back as their defaults.
     */
    protected MaterialEditPlayerItem(Parcel in) {
        super(in);
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.effectiveDuration = in.readLong();
        this.duration = in.readLong();
        this.layerIndex = in.readInt();
        this.speed = in.readFloat();
        this.reversed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MaterialEditPlayerItem> CREATOR = new Parcelable.Creator<MaterialEditPlayerItem>() {
        @Override
        public MaterialEditPlayerItem createFromParcel(Parcel in) {
            return new MaterialEditPlayerItem(in);
        }

        @Override
        public MaterialEditPlayerItem[] newArray(int size) {
            return new MaterialEditPlayerItem[size];
        }
    };

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public int getTransition() {
        return transition;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getSourceStart() {
        return sourceStart;
    }

    public void setSourceStart(long sourceStart) {
        this.sourceStart = sourceStart;
    }

    /**
     * A zero display end counts as unset. The first call copies endTime in and keeps it. With
     * endTime 5000 this returns 5000, and a later setEndTime(6000) still leaves it at 5000 until
     * setDisplayEnd changes it.
     */
    public long getDisplayEnd() {
        if (this.displayEnd == 0) {
            displayEnd = endTime;
        }
        return this.displayEnd;
    }

    public void setDisplayEnd(long displayEnd) {
        this.displayEnd = displayEnd;
    }

    /**
     * Zero means unset. With duration 8000 and no effective duration this returns 8000; after
     * setEffectiveDuration(3000) it returns 3000.
     */
    public long getEffectiveDuration() {
        return effectiveDuration == 0 ? duration : effectiveDuration;
    }

    public void setEffectiveDuration(long effectiveDuration) {
        this.effectiveDuration = effectiveDuration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.effectiveDuration);
        dest.writeLong(this.duration);
        dest.writeInt(this.layerIndex);
        dest.writeFloat(this.speed);
        // The boolean is written as one byte, 1 or 0, and the parcel constructor reads any nonzero
        // byte back as true.
        dest.writeByte(this.reversed ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the superclass clone and casts the result. If that throws, the stack trace is
     * printed and null is returned, so callers of both copy and clone must handle null.
     */
    public MaterialEditPlayerItem copy() {
        MaterialEditPlayerItem item = null;
        try {
            item = (MaterialEditPlayerItem) super.clone();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
