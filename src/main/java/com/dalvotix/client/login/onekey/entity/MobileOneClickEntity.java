/*
 * Carries the carrier login values between screens as a Parcelable. writeToParcel flattens the
 * three fields, and CREATOR rebuilds an entity through the Parcel constructor, which reads them
 * back.
 */
package com.dalvotix.client.login.onekey.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the one-key (carrier) login needs: the carrier type (1, 2 or 3), the masked phone number
 * the carrier reports and the carrier's token; handed to OneKeyLoginActivity as "key_entity".
 */
public class MobileOneClickEntity implements Parcelable {
    private int mobileType;
    private String phoneNum;
    private String token;

    public MobileOneClickEntity() {
    }

    /**
     * Reads mobileType, phoneNum and token in the same order that writeToParcel writes them.
     * Adding, removing or reordering a field in one place but not the other shifts every later
     * value.
     */
    protected MobileOneClickEntity(Parcel in) {
        mobileType = in.readInt();
        phoneNum = in.readString();
        token = in.readString();
    }

    public int getMobileType() {
        return mobileType;
    }

    public void setMobileType(int mobileType) {
        this.mobileType = mobileType;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mobileType);
        dest.writeString(phoneNum);
        dest.writeString(token);
    }

    /**
     * Android looks up this field under the name CREATOR to rebuild the entity from the extra.
     */
    public static final Creator<MobileOneClickEntity> CREATOR = new Creator<MobileOneClickEntity>() {
        @Override
        public MobileOneClickEntity createFromParcel(Parcel in) {
            return new MobileOneClickEntity(in);
        }

        @Override
        public MobileOneClickEntity[] newArray(int size) {
            return new MobileOneClickEntity[size];
        }
    };
}
