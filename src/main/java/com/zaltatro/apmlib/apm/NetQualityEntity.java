/*
 * Parcelable pairing of a network quality type with its measurement data, built only from a
 * Parcel. The quality is written as a Serializable and the data by its own writeToParcel. The
 * Parcel constructor reads them back in that order through readSerializable and
 * AbsNetQualityData.CREATOR.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.apmlib.apm.netquality.AbsNetQualityData;
import com.zaltatro.apmlib.apm.netquality.NetQualityType;

import java.util.HashMap;

public class NetQualityEntity implements Parcelable {

    private NetQualityType quality;
    private AbsNetQualityData data;

    public int getQualityType() {
        return quality.getType();
    }

    public AbsNetQualityData getData() {
        return data;
    }

    /**
     * Starts from the data's own map and adds the quality code under "type", replacing any "type"
     * entry the data supplied. The cast throws ClassCastException if the data returns a Map that
     * is not a HashMap.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = (HashMap<String, Object>) getData().toMap();
        map.put("type", getQualityType());
        return map;
    }

    public boolean isAvailable() {
        return quality.isAvailable();
    }

    public static final Creator<NetQualityEntity> CREATOR = new Creator<NetQualityEntity>() {
        @Override
        public NetQualityEntity createFromParcel(Parcel in) {
            return readEntity(in);
        }

        @Override
        public NetQualityEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        protected NetQualityEntity readEntity(Parcel parcel) {
            return new NetQualityEntity(parcel);
        }

        protected NetQualityEntity[] newEntityArray(int capacity) {
            return new NetQualityEntity[capacity];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay before the data fields, because the Parcel constructor reads the quality
        // first.
        parcel.writeSerializable(quality);
        data.writeToParcel(parcel, i);
    }

    public NetQualityEntity(Parcel parcel) {
        quality = (NetQualityType) parcel.readSerializable();
        data = AbsNetQualityData.CREATOR.createFromParcel(parcel);
    }
}
