/*
 * Holds a time range plus a label, can be sorted, and can be written to a Parcel or
 * Java-serialized. equals and hashCode compare label, start and end. compareTo orders by end time,
 * then by label, and ignores the start time. As a result, a sorted set treats two nodes with the
 * same end and label as duplicates even when their starts differ.
 */
package com.zaltatro.svedit.effect.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EffectNode implements Parcelable, Serializable, Cloneable, Comparable {
    private int startTime;
    private int endTime;
    public String label = "";

    public EffectNode(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: label, start, end.
     */
    protected EffectNode(Parcel in) {
        label = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EffectNode that = (EffectNode) o;

        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        return label.equals(that.label);
    }

    @Override
    public int hashCode() {
        int result = label.hashCode();
        result = 31 * result + startTime;
        result = 31 * result + endTime;
        return result;
    }

    @Override
    public int compareTo(Object o) {
        EffectNode anotherNode = (EffectNode) o;
        // A negative result sorts this node first; for example, end times 300 and 500 give -200.
        int endTimeCompareResult = this.endTime - anotherNode.endTime ;
        // A null label on this node is replaced in place with "", and a null label on the other
        // node is only substituted locally.
        if(label == null){
            label = "";
        }
        String otherLabel = anotherNode.label;
        if(otherLabel == null){
            otherLabel = "";
        }
        if(endTimeCompareResult == 0){
            return (label.compareTo(otherLabel));
        }
        return endTimeCompareResult;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy; the fields are ints and an immutable String.
        return super.clone();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeString(label);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectNode> CREATOR = new Creator<EffectNode>() {
        @Override
        public EffectNode createFromParcel(Parcel in) {
            return new EffectNode(in);
        }

        @Override
        public EffectNode[] newArray(int size) {
            return new EffectNode[size];
        }
    };
}
