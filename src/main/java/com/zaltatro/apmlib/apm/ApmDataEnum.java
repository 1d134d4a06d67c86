/*
 * Describes one monitored event: a name, a numeric type, an optional sub-type, flags for which
 * timings to collect, and a sampling percentage. Instances cross process boundaries as
 * Parcelables, and the Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. toEntry copies the configuration onto an EventEntry, whose resolveKey picks a lookup key.
 * getKey builds a key from the type and sub-type instead.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ApmDataEnum implements Parcelable {

    private String eventName;

    private int type;
    private boolean needStaticDelayTime;
    private boolean needStaticLoadTime;
    private boolean autoSendStatic;

    private boolean needAutoSetEndTime;
    /**
     * Starts at -1, and the public constructor does not change it, so it takes another value only
     * when read from a Parcel.
     */
    private float pickupPercent = -1;

    /**
     * enabledFlag and subType, like pickupPercent, are set only by the Parcel constructor; the
     * public constructor leaves them false and 0.
     */
    private boolean enabledFlag;

    private int subType;

    public int getType() {
        return type;
    }

    public boolean isNeedStaticDelayTime() {
        return needStaticDelayTime;
    }

    public boolean isNeedStaticLoadTime() {
        return needStaticLoadTime;
    }

    public boolean isAutoSendStatic() {
        return autoSendStatic;
    }

    public boolean isNeedAutoSetEndTime() {
        return needAutoSetEndTime;
    }

    public float getPickupPercent() {
        return pickupPercent;
    }

    public static final Parcelable.Creator<ApmDataEnum> CREATOR = new Parcelable.Creator<ApmDataEnum>() {

        @Override
        public ApmDataEnum createFromParcel(Parcel parcel) {
            return readEntity(parcel);
        }

        @Override
        public ApmDataEnum[] newArray(int length) {
            return newEntityArray(length);
        }

        protected ApmDataEnum readEntity(Parcel parcel) {
            return new ApmDataEnum(parcel);
        }

        protected ApmDataEnum[] newEntityArray(int capacity) {
            return new ApmDataEnum[capacity];
        }

    };

    /**
     * The argument order differs from the field order: the load-time flag comes before the
     * delay-time flag, then auto-set-end-time, then auto-send. subType stays 0 and pickupPercent
     * stays -1.
     */
    public ApmDataEnum(String eventName, int type, boolean isNeedStaticLoadTime, boolean isNeedStaticDelayTime, boolean isNeedAutoSetEndTime, boolean autoSendStatic) {
        this.eventName = eventName;
        this.type = type;
        this.needStaticLoadTime = isNeedStaticLoadTime;
        this.needStaticDelayTime = isNeedStaticDelayTime;
        this.autoSendStatic = autoSendStatic;
        this.needAutoSetEndTime = isNeedAutoSetEndTime;
    }

    /**
     * Log-side view of an event that holds the source ApmDataEnum and an optional custom key. The
     * timing fields it reads are inherited from LogWriter, and toEntry fills them.
     */
    public static class EventEntry extends LogWriter {
        private String customKey;
        public ApmDataEnum dataEnum;

        private EventEntry(String customKey, ApmDataEnum dataEnum) {
            this.customKey = customKey;
            this.dataEnum = dataEnum;
        }

        @Override
        protected String getEventName() {
            return dataEnum.eventName;
        }

        /**
         * A non-empty custom key wins. Otherwise the copied type is used, so 48004 gives "48004".
         * A negative type with no custom key yields null, which callers must handle.
         */
        public String resolveKey() {
            if (!TextUtils.isEmpty(customKey)) {
                return customKey;
            } else if (type >= 0) {
                return String.valueOf(type);
            } else {
                return null;
            }
        }

    }

    /**
     * Reads in the same order as writeToParcel: name, type, subType, the enabled flag, four timing
     * flags as bytes (any non-zero byte means true), then pickupPercent. Changing either side
     * alone misreads every later field.
     */
    protected ApmDataEnum(Parcel parcel) {
        eventName = parcel.readString();

        type = parcel.readInt();
        subType = parcel.readInt();
        enabledFlag = parcel.readByte() != 0;
        needStaticDelayTime = parcel.readByte() != 0;
        needStaticLoadTime = parcel.readByte() != 0;
        needAutoSetEndTime = parcel.readByte() != 0;
        autoSendStatic = parcel.readByte() != 0;
        pickupPercent = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Written in the same order as read by ApmDataEnum(Parcel)
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(eventName);
        parcel.writeInt(type);
        parcel.writeInt(subType);
        parcel.writeByte((byte) (enabledFlag ? 1 : 0));
        parcel.writeByte((byte) (needStaticDelayTime ? 1 : 0));
        parcel.writeByte((byte) (needStaticLoadTime ? 1 : 0));
        parcel.writeByte((byte) (needAutoSetEndTime ? 1 : 0));
        parcel.writeByte((byte) (autoSendStatic ? 1 : 0));
        parcel.writeFloat(pickupPercent);
    }

    /**
     * Copies the type, the four flags and pickupPercent onto a new entry. The event name is not
     * copied; getEventName reads it through dataEnum on each call. A null dataEnum throws
     * NullPointerException when its type is read.
     */
    public static EventEntry toEntry(ApmDataEnum dataEnum, String customKey) {
        EventEntry eventEntry = new EventEntry(customKey, dataEnum);
        eventEntry.type = dataEnum.type;
        eventEntry.needStaticDelayTime = dataEnum.isNeedStaticDelayTime();
        eventEntry.needStaticLoadTime = dataEnum.isNeedStaticLoadTime();
        eventEntry.autoSendStatic = dataEnum.isAutoSendStatic();
        eventEntry.needAutoSetEndTime = dataEnum.isNeedAutoSetEndTime();
        eventEntry.pickupPercent = dataEnum.getPickupPercent();
        return eventEntry;
    }

    /**
     * Returns the type alone when subType is 0, so 48004 gives "48004". Type 48004 with subType 3
     * gives "48004_3". Events built by the public constructor always take the first form.
     */
    public static String getKey(ApmDataEnum dataEnum) {
        if (dataEnum.subType != 0) {
            return dataEnum.getType() + "_" + dataEnum.subType;
        } else {
            return String.valueOf(dataEnum.getType());
        }
    }

    @Override
    public String toString() {
        return "mType " + getType() + "; mNeedStaticDelayTime " + needStaticDelayTime
                + "; mNeedStaticLoadTime " + needStaticLoadTime
                + "; mAutoSendStatic " + autoSendStatic + "; mNeedAutoSetEndTime " + needAutoSetEndTime
                + "; mPickupPercent " + pickupPercent;
    }

}
