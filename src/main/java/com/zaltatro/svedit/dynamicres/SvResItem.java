/*
 * Holds one dynamic resource entry (digest, download url, version, resource name and local folder)
 * and moves it across Android parcels. The manager fills the first fields from the config JSON,
 * then sets resName and localPath itself before the download starts.
 */
package com.zaltatro.svedit.dynamicres;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;

public class SvResItem implements Parcelable, BaseEntity {
    public String digest = "";
    public String url = "";
    public int version = 1;
    public String resName = "";
    public String localPath = "";

    public SvResItem() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every following value.
     */
    protected SvResItem(Parcel in) {
        digest = in.readString();
        url = in.readString();
        version = in.readInt();
        resName = in.readString();
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(digest);
        dest.writeString(url);
        dest.writeInt(version);
        dest.writeString(resName);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SvResItem> CREATOR = new Creator<SvResItem>() {
        @Override
        public SvResItem createFromParcel(Parcel in) {
            return new SvResItem(in);
        }

        @Override
        public SvResItem[] newArray(int size) {
            return new SvResItem[size];
        }
    };
}
