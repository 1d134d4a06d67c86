/*
 * Parcelable container for an isSet int and two lists of SongTypeIdentityEntity, one for
 * identities and one for song types. writeToParcel writes isSet, identityDatas, songTypeDatas in
 * that order, and the Parcel constructor must read them back in the same order, or the two lists
 * would be swapped.
 */
package com.dalvotix.client.setting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SongTypeIdentityDatas implements Parcelable {
    private int isSet;//是否修改过
    private ArrayList<SongTypeIdentityEntity> identityDatas = new ArrayList<>();//角色数据
    private ArrayList<SongTypeIdentityEntity> songTypeDatas = new ArrayList<>();//曲风数据

    public SongTypeIdentityDatas() {

    }

    protected SongTypeIdentityDatas(Parcel in) {
        isSet = in.readInt();
        // createTypedArrayList builds new lists from the parcel, replacing the empty lists made by
        // the field initializers.
        identityDatas = in.createTypedArrayList(SongTypeIdentityEntity.CREATOR);
        songTypeDatas = in.createTypedArrayList(SongTypeIdentityEntity.CREATOR);
    }

    public static final Creator<SongTypeIdentityDatas> CREATOR = new Creator<SongTypeIdentityDatas>() {
        @Override
        public SongTypeIdentityDatas createFromParcel(Parcel in) {
            return new SongTypeIdentityDatas(in);
        }

        @Override
        public SongTypeIdentityDatas[] newArray(int size) {
            return new SongTypeIdentityDatas[size];
        }
    };

    public int getIsSet() {
        return isSet;
    }

    public void setIsSet(int isSet) {
        this.isSet = isSet;
    }

    public ArrayList<SongTypeIdentityEntity> getIdentityDatas() {
        return identityDatas;
    }

    public void setIdentityDatas(ArrayList<SongTypeIdentityEntity> identityDatas) {
        this.identityDatas = identityDatas;
    }

    public ArrayList<SongTypeIdentityEntity> getSongTypeDatas() {
        return songTypeDatas;
    }

    public void setSongTypeDatas(ArrayList<SongTypeIdentityEntity> songTypeDatas) {
        this.songTypeDatas = songTypeDatas;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSet);
        dest.writeTypedList(identityDatas);
        dest.writeTypedList(songTypeDatas);
    }
}
