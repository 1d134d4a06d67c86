/*
 * Gson-mapped response of the encode-mode request, holding code, data, msg and times. Only
 * data.encodeMode is read by EncodeModeRequest.
 */
package com.zaltatro.record.encoderhelper;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.svcommon.entity.BaseEntity;

public class SvEncodeEntity implements BaseEntity {

    private int code;
    private DataBean data;
    private String msg;
    private long times;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    /**
     * Carries the single encodeMode value. It can also be passed through a Parcel, where it is
     * written and read as one int.
     */
    public static class DataBean implements Parcelable, BaseEntity {

        private int encodeMode;

        public int getEncodeMode() {
            return encodeMode;
        }

        public void setEncodeMode(int encodeMode) {
            this.encodeMode = encodeMode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read in DataBean(Parcel). With one int, that means
            // exactly one writeInt.
            dest.writeInt(this.encodeMode);
        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.encodeMode = in.readInt();
        }

        /**
         * Android requires this CREATOR field to rebuild DataBean objects from a Parcel.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
