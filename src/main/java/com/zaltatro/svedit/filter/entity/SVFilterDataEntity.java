/*
 * Holds one filter's description (identity strings for each platform, image, name, model,
 * strengths, enable flag, id and order) and carries it across Android Parcels. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together. CREATOR is the hook Android uses to rebuild instances and arrays. In this class
 * only the Parcel constructor assigns enable, id, ios_strength and order, and none of the four has
 * an accessor.
 */
package com.zaltatro.svedit.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;

public class SVFilterDataEntity implements Parcelable, BaseEntity {

    private String android_identity = "";

    private String img = "";

    private String ios_identity = "";

    private String name;

    /**
     * Default used when an instance is built from a name alone. A parcel round trip replaces it
     * with whatever value was written.
     */
    private float android_strength = 0.5f;

    private int enable;

    private int id;

    private double ios_strength;

    private int order;

    private String model = "";

    /**
     * The string fields keep their empty-string defaults, android_strength stays 0.5f, and the int
     * and double fields start at zero.
     */
    public SVFilterDataEntity(String name){
        this.name = name;
    }

    /**
     * Reads in the sequence writeToParcel uses: four strings, a float, two ints, a double, an int
     * and then a string. Adding or reordering a field on one side only would shift every later
     * read onto the wrong bytes.
     */
    protected SVFilterDataEntity(Parcel in) {
        android_identity = in.readString();
        img = in.readString();
        ios_identity = in.readString();
        name = in.readString();
        android_strength = in.readFloat();
        enable = in.readInt();
        id = in.readInt();
        ios_strength = in.readDouble();
        order = in.readInt();
        model = in.readString();
    }

    public static final Creator<SVFilterDataEntity> CREATOR = new Creator<SVFilterDataEntity>() {
        @Override
        public SVFilterDataEntity createFromParcel(Parcel in) {
            return new SVFilterDataEntity(in);
        }

        @Override
        public SVFilterDataEntity[] newArray(int size) {
            return new SVFilterDataEntity[size];
        }
    };

    public String getAndroid_identity() {
        return android_identity;
    }

    public void setAndroid_identity(String android_identity) {
        this.android_identity = android_identity;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIos_identity() {
        return ios_identity;
    }

    public void setIos_identity(String ios_identity) {
        this.ios_identity = ios_identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public float getAndroid_strength() {
        return android_strength;
    }

    public void setAndroid_strength(float android_strength) {
        this.android_strength = android_strength;
    }


    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including those without accessors, so a round trip through the Parcel
     * constructor preserves the whole entry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(android_identity);
        dest.writeString(img);
        dest.writeString(ios_identity);
        dest.writeString(name);
        dest.writeFloat(android_strength);
        dest.writeInt(enable);
        dest.writeInt(id);
        dest.writeDouble(ios_strength);
        dest.writeInt(order);
        dest.writeString(model);
    }
}
