/*
 * A recording picked for sending, kept as a local path, a length and a hash. It is Parcelable so
 * it can travel in Android bundles and intents, and it implements RecordEntity by returning the
 * raw path.
 */
package com.dalvotix.client.community.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SendRecordEntity implements Parcelable, RecordEntity {
    public long recordLen;
    public String recordPath;
    public String recordHash;

    public SendRecordEntity() {

    }

    /**
     * Reads in the same order that writeToParcel writes: length, path, hash. Changing one order
     * without the other mixes up the fields.
     */
    protected SendRecordEntity(Parcel in) {
        recordLen = in.readLong();
        recordPath = in.readString();
        recordHash = in.readString();
    }

    /**
     * Leaves recordHash null.
     */
    public SendRecordEntity(String recordPath, long recordLen) {
        this.recordPath = recordPath;
        this.recordLen = recordLen;
    }

    /**
     * Clears length and path but keeps recordHash, and returns this for chaining.
     */
    public SendRecordEntity reset() {
        this.recordLen = 0;
        this.recordPath = null;
        return this;
    }

    public static final Creator<SendRecordEntity> CREATOR = new Creator<SendRecordEntity>() {
        @Override
        public SendRecordEntity createFromParcel(Parcel in) {
            return new SendRecordEntity(in);
        }

        @Override
        public SendRecordEntity[] newArray(int size) {
            return new SendRecordEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(recordLen);
        parcel.writeString(recordPath);
        parcel.writeString(recordHash);
    }

    @Override
    public long getRecordLen() {
        return recordLen;
    }

    @Override
    public String getPath() {
        return recordPath;
    }

}
