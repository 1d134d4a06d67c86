/*
 * Parcelable holder for a collected data record, made of a category, a priority and a
 * string-to-string attribute map, rebuilt from a Parcel through CREATOR.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Description: 常规数据收集实体类
 */
public class DataCollectApmEntity implements Parcelable {
    private int category = 0;

    /**
     * 采集的attribute内容
     * key：内容名称；
     * value：采集值；
     */
    private HashMap<String, String> attributes = new HashMap<>();

    private int priority;


    /**
     * Reads fields in the same order writeToParcel writes them: category, priority, then the map.
     * Changing one order without the other misaligns every later field.
     */
    protected DataCollectApmEntity(Parcel in) {
        category = in.readInt();
        priority = in.readInt();
        in.readMap(attributes, attributes.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeInt(priority);
        dest.writeMap(attributes);
    }

    public static final Creator<DataCollectApmEntity> CREATOR = new Creator<DataCollectApmEntity>() {

        public DataCollectApmEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        public DataCollectApmEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        // createFromParcel and newArray delegate to these helpers, so construction of entities and
        // arrays stays in one place.
        public DataCollectApmEntity createEntity(Parcel p) {
            return new DataCollectApmEntity(p);
        }

        public DataCollectApmEntity[] newEntityArray(int size) {
            return new DataCollectApmEntity[size];
        }
    };
}
