/*
 * Pairs a Bundle with an action string so both can cross a process boundary as one Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: bundle first, then
 * action. toString lists the bundle's entries for logging.
 */
package com.dalvotix.client.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public class BackgroundEntity implements Parcelable {
    private Bundle mBundle = null;

    public Bundle getBundle() {
        return mBundle;
    }

    private String mAction;

    public String getAction() {
        return mAction;
    }

    public BackgroundEntity(Bundle bundle, String action) {
        mAction = action;
        mBundle = bundle;
    }

    /**
     * Reads in the order writeToParcel wrote. Swapping either side would misread the stream.
     */
    protected BackgroundEntity(Parcel in) {
        mBundle = in.readBundle();
        mAction = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances, and the binder stub calls it when
     * it unpacks an entity from a transaction.
     */
    public static final Creator<BackgroundEntity> CREATOR = new Creator<BackgroundEntity>() {
        @Override
        public BackgroundEntity createFromParcel(Parcel in) {
            return new BackgroundEntity(in);
        }

        @Override
        public BackgroundEntity[] newArray(int size) {
            return new BackgroundEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
        dest.writeString(mAction);
    }

    @Override
    public String toString() {
        return "BackgroundEntity{" +
                "mBundle=" + bundleToString() +
                ", mAction='" + mAction + '\'' +
                '}';
    }

    /**
     * Example: a bundle holding a=1 gives "[key = a  value = 1 , ]". Each entry gets a trailing
     * separator, an empty bundle gives "[]", and a null bundle gives the fixed text below.
     */
    private String bundleToString() {
        if (mBundle != null) {
            Set<String> keySet = mBundle.keySet();
            if (keySet != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (String key : keySet) {
                    sb.append("key = " + key + "  value = " + mBundle.get(key));
                    sb.append(" , ");
                }
                sb.append("]");
                return sb.toString();
            }
        }

        return "mBundle is null";
    }
}
