/*
 * User record that is both Parcelable and Serializable, with a numeric ID, two string fields, a
 * follow flag and Bigv.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PortUser implements Parcelable, Serializable {
    public int ID;
    public String NN;
    public String I;
    public int isFollow;
    /**
     * Starts at -100 only when the no-argument constructor is used; the Parcel constructor
     * overwrites it.
     */
    public int Bigv = -100;

    /**
     * Reads fields in the order writeToParcel writes them: int, string, string, int, int.
     */
    protected PortUser(Parcel in) {
        ID = in.readInt();
        NN = in.readString();
        I = in.readString();
        isFollow = in.readInt();
        Bigv = in.readInt();
    }

    public PortUser() {

    }

    public static final Creator<PortUser> CREATOR = new Creator<PortUser>() {
        @Override
        public PortUser createFromParcel(Parcel in) {
            return new PortUser(in);
        }

        @Override
        public PortUser[] newArray(int size) {
            return new PortUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(NN);
        dest.writeString(I);
        dest.writeInt(isFollow);
        dest.writeInt(Bigv);
    }
}
