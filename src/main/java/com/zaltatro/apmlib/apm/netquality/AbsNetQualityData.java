package com.zaltatro.apmlib.apm.netquality;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Measured values of one network quality record. A record crosses processes as its map: it is
 * written with {@link #toMap()} and read back by {@link #CREATOR} as a record holding that map.
 */
public abstract class AbsNetQualityData implements Parcelable {

    /** The values to report, keyed by their report names. */
    public abstract Map<String, Object> toMap();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeMap(toMap());
    }

    public static final Creator<AbsNetQualityData> CREATOR = new Creator<AbsNetQualityData>() {
        @Override
        public AbsNetQualityData createFromParcel(Parcel in) {
            HashMap<String, Object> values = new HashMap<>();
            in.readMap(values, AbsNetQualityData.class.getClassLoader());
            return new ParcelledData(values);
        }

        @Override
        public AbsNetQualityData[] newArray(int size) {
            return new AbsNetQualityData[size];
        }
    };

    private static final class ParcelledData extends AbsNetQualityData {
        private final HashMap<String, Object> values;

        ParcelledData(HashMap<String, Object> values) {
            this.values = values;
        }

        @Override
        public Map<String, Object> toMap() {
            return new HashMap<>(values);
        }
    }
}
