/*
 * Holds a message-list result: one UserEntity plus a list of DataEntity items. WebMsgBean is
 * Serializable. Each DataEntity is both Serializable and Parcelable, so single items can be passed
 * between Android components. The parcel constructor and writeToParcel must handle the same fields
 * in the same order for a DataEntity to round-trip.
 */
package com.dalvotix.client.myhome.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class WebMsgBean implements java.io.Serializable {

    /**
     * UserEntity does not implement Serializable itself.
     */
    private UserEntity user;
    /**
     * The list may be null until setData is called. Nothing here creates an empty list.
     */
    private ArrayList<DataEntity> data;

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public ArrayList<DataEntity> getData() {
        return data;
    }

    public void setData(ArrayList<DataEntity> data) {
        this.data = data;
    }

    public static class UserEntity {

        private String NN;
        private String I;

        public String getNN() {
            return NN;
        }

        public void setNN(String NN) {
            this.NN = NN;
        }

        public String getI() {
            return I;
        }

        public void setI(String I) {
            this.I = I;
        }
    }

    /**
     * Only the protected Parcel constructor is declared, so code outside the class and package
     * builds instances through CREATOR.
     */
    public static class DataEntity implements Parcelable,Serializable {

        private String Target;
        private String Title;
        private String Url;
        private int ID;
        private String Content;
        private boolean IsNull;
        private String Position;
        private long CreateTime;

        /**
         * Fields are read in exactly the order writeToParcel writes them: Target, Title, Url, ID,
         * Content, IsNull, Position, CreateTime. Adding or reordering a field on only one side
         * shifts every later read.
         */
        protected DataEntity(Parcel in) {
            Target = in.readString();
            Title = in.readString();
            Url = in.readString();
            ID = in.readInt();
            Content = in.readString();
            // The boolean travels as a byte. Any non-zero byte reads as true, matching the 1 or 0
            // that writeToParcel writes.
            IsNull = in.readByte() != 0;
            Position = in.readString();
            CreateTime = in.readLong();
        }

        /**
         * Android finds this public static CREATOR field to rebuild items from a parcel, including
         * arrays through newArray.
         */
        public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
            @Override
            public DataEntity createFromParcel(Parcel in) {
                return new DataEntity(in);
            }

            @Override
            public DataEntity[] newArray(int size) {
                return new DataEntity[size];
            }
        };

        public String getTarget() {
            return Target;
        }

        public void setTarget(String Target) {
            this.Target = Target;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String URL) {
            this.Url = URL;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public boolean isIsNull() {
            return IsNull;
        }

        public void setIsNull(boolean IsNull) {
            this.IsNull = IsNull;
        }

        public String getPosition() {
            return Position;
        }

        public void setPosition(String Position) {
            this.Position = Position;
        }

        public long getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(long CreateTime) {
            this.CreateTime = CreateTime;
        }

        @Override
        public int describeContents() {
            // 0 tells Android the parcel contains no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Target);
            dest.writeString(Title);
            dest.writeString(Url);
            dest.writeInt(ID);
            dest.writeString(Content);
            // IsNull is written as byte 1 for true and 0 for false, because the constructor reads
            // it back with readByte.
            dest.writeByte((byte) (IsNull ? 1 : 0));
            dest.writeString(Position);
            dest.writeLong(CreateTime);
        }
    }
}
