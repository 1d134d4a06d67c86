/*
 * Holds a musician application's answers so they can be passed between steps as a Parcelable. The
 * constructor fills ten fields, and photoUrl and provedAtt start null until they are set later.
 * writeToParcel and the Parcel constructor must list all twelve fields in the same order and with
 * the same read and write types.
 */
package com.dalvotix.client.inducted.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a musician application carries from the basic-info step to the claim-works step: name,
 * avatar (local file, then its uploaded URL), musician type, area and genre codes, introduction,
 * phone with its verification code, email, identity, and the uploaded proof of a claimed work.
 */
public class ClaimWorksEntity implements Parcelable {
    public String name;
    public String photoPath;
    public String type;
    public String area;
    public String genre;
    public String introduce;
    public String phone;
    public String verifyCode;
    public String email;
    public int identity;
    /**
     * Stays null until setPhotoUrl is called after the avatar upload; photoPath keeps the local
     * file.
     */
    public String photoUrl;
    /**
     * No setter: callers assign the public field directly, and it is null before they do.
     */
    public String provedAtt;

    public ClaimWorksEntity(String name, String photoPath, String type, String area, String genre,
                            String introduce, String phone, String verifyCode, String email, int identity) {
        this.name = name;
        this.photoPath = photoPath;
        this.type = type;
        this.area = area;
        this.genre = genre;
        this.introduce = introduce;
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.email = email;
        this.identity = identity;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes. readString gives back null for a null that
     * was written, so the optional fields survive the round trip.
     */
    protected ClaimWorksEntity(Parcel in) {
        name = in.readString();
        photoPath = in.readString();
        type = in.readString();
        area = in.readString();
        genre = in.readString();
        introduce = in.readString();
        phone = in.readString();
        verifyCode = in.readString();
        email = in.readString();
        identity = in.readInt();
        photoUrl = in.readString();
        provedAtt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photoPath);
        dest.writeString(type);
        dest.writeString(area);
        dest.writeString(genre);
        dest.writeString(introduce);
        dest.writeString(phone);
        dest.writeString(verifyCode);
        dest.writeString(email);
        dest.writeInt(identity);
        dest.writeString(photoUrl);
        dest.writeString(provedAtt);
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold only strings and an int and no file descriptors.
        return 0;
    }

    /**
     * The framework looks for a public static field with exactly this name to rebuild the object,
     * for example from an intent extra.
     */
    public static final Creator<ClaimWorksEntity> CREATOR = new Creator<ClaimWorksEntity>() {
        @Override
        public ClaimWorksEntity createFromParcel(Parcel in) {
            return new ClaimWorksEntity(in);
        }

        @Override
        public ClaimWorksEntity[] newArray(int size) {
            // The framework uses this to size arrays of this type; the slots start out null.
            return new ClaimWorksEntity[size];
        }
    };
}
