/*
 * Parcelable pair of an int type, 0 unless set, and a User, so it can be placed in an Intent or
 * Bundle.
 */
package com.dalvotix.client.community.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvotix.client.model.User;

public class CommunityManageEntity implements Parcelable{
    public int type = 0;
    public User user;

    protected CommunityManageEntity(Parcel in) {
        type = in.readInt();
        // Reads in the same order writeToParcel writes, int then Serializable; changing one order
        // without the other corrupts both fields.
        user = (User) in.readSerializable();
    }

    public static final Creator<CommunityManageEntity> CREATOR = new Creator<CommunityManageEntity>() {
        @Override
        public CommunityManageEntity createFromParcel(Parcel in) {
            return new CommunityManageEntity(in);
        }

        @Override
        public CommunityManageEntity[] newArray(int size) {
            return new CommunityManageEntity[size];
        }
    };

    public CommunityManageEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // The user goes through Java serialization inside the parcel, which the cast back to User
        // on read depends on.
        dest.writeSerializable(this.user);
    }
}
