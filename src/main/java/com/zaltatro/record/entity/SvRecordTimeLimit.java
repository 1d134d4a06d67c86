/*
 * Holds a recording duration range as both seconds and milliseconds, and can be passed between
 * Android components as a Parcelable. The int constructor takes seconds and derives milliseconds,
 * while the long constructor takes milliseconds and derives seconds. equals, hashCode and the
 * parcel methods all use the same four fields in the same order.
 */
package com.zaltatro.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;

public class SvRecordTimeLimit implements Parcelable,BaseEntity {
    /**
     * Limits in milliseconds; MIN_LIMIT (5000) is the floor the recording widgets apply in their
     * setMaxMls and setMinDuration.
     */
    public static final int MIN_LIMIT = 5 * 1000;
    public static final int MAX_LIMIT = 15 * 1000;
    private int mMin;
    private int mMinMs;
    private int mMax;
    private int mMaxMs;

    public SvRecordTimeLimit() {
    }

    /**
     * Takes whole seconds, so (5, 15) gives 5 and 5000 for the minimum and 15 and 15000 for the
     * maximum.
     */
    public SvRecordTimeLimit(int min, int max) {
        this.mMin = min;
        this.mMinMs = mMin*1000;

        this.mMax = max;
        this.mMaxMs = mMax*1000;

    }

    /**
     * Takes milliseconds, and each value is cast to int before dividing, so 15500L gives 15
     * seconds (integer division drops the remainder) and keeps 15500 as milliseconds.
     */
    public SvRecordTimeLimit(long min, long max) {
        this.mMin = (int)min/1000;
        this.mMinMs = (int) min;

        this.mMax = (int) max/1000;
        this.mMaxMs = (int) max;
    }

    public int getMax() {
        return mMax;
    }

    public int getMin() {
        return mMin;
    }

    public int getMinMs() {
        return mMinMs;
    }

    public int getMaxMs() {
        return mMaxMs;
    }

    /**
     * Each setter changes only its own field and leaves the paired seconds or milliseconds value
     * as it was, while equals compares both.
     */
    public void setMin(int min) {
        mMin = min;
    }

    public void setMinMs(int minMs) {
        mMinMs = minMs;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setMaxMs(int maxMs) {
        mMaxMs = maxMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof SvRecordTimeLimit)) return false;
        SvRecordTimeLimit that = (SvRecordTimeLimit) o;
        if (mMin != that.mMin) return false;
        if (mMinMs != that.mMinMs) return false;
        if (mMax != that.mMax) return false;
        return mMaxMs == that.mMaxMs;
    }

    @Override
    public int hashCode() {
        int result = mMin;
        result = 31 * result + mMinMs;
        result = 31 * result + mMax;
        result = 31 * result + mMaxMs;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, because a parcel
        // carries values without field names.
        dest.writeInt(this.mMin);
        dest.writeInt(this.mMinMs);
        dest.writeInt(this.mMax);
        dest.writeInt(this.mMaxMs);
    }

    protected SvRecordTimeLimit(Parcel in) {
        this.mMin = in.readInt();
        this.mMinMs = in.readInt();
        this.mMax = in.readInt();
        this.mMaxMs = in.readInt();
    }

    public static final Parcelable.Creator<SvRecordTimeLimit> CREATOR = new Creator<SvRecordTimeLimit>() {
        @Override
        public SvRecordTimeLimit createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public SvRecordTimeLimit[] newArray(int size) {
            return newTimeLimitArray(size);
        }

        public SvRecordTimeLimit parseFromParcel(Parcel source) {
            return new SvRecordTimeLimit(source);
        }

        public SvRecordTimeLimit[] newTimeLimitArray(int size) {
            return new SvRecordTimeLimit[size];
        }
    };
}
