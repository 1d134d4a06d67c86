/*
 * Holds a list of per-domain retry counters and carries it across Android Parcels. writeToParcel
 * writes the record count, then each record's domain and int array in list order. CREATOR reads
 * them back in that same order into fresh records, so the two methods must change together.
 */
package com.zaltatro.svapm.core.ack.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RetryConfigInfo implements Parcelable {

    public static final int[] RECORD_STATES = new int[]{1, 0, -1, -2};
    public List<RetryRecord> records = new ArrayList();

    public RetryConfigInfo() {
    }

    public String toString() {
        String messageStr = "RetryConfigInfo{mRetryRecords=[";

        for (int r = 0; r < this.records.size(); ++r) {
            // Appends ", " after every record except the last, so two records print as "[A, B]"
            // and an empty list prints as "[]".
            messageStr = messageStr + ((RetryRecord) this.records.get(r)).toString() + (r == this.records.size() - 1 ? "" : ", ");
        }

        messageStr = messageStr + "]}";
        return messageStr;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.records.size());
        Iterator iterator = this.records.iterator();

        while (iterator.hasNext()) {
            RetryConfigInfo.RetryRecord record = (RetryConfigInfo.RetryRecord) iterator.next();
            dest.writeString(record.domain);
            dest.writeIntArray(record.records);
        }

    }

    public int describeContents() {
        return 0;
    }

    public static class RetryRecord {
        public String domain;
        public int[] records;

        public RetryRecord(String domain) {
            this.domain = domain;
            // The array always starts as three zeros. createFromParcel fills it in place with
            // readIntArray, which needs the parceled array to have exactly this length.
            this.records = new int[3]; // 全填充0
            this.records[0] = 0;
            this.records[1] = 0;
            this.records[2] = 0;
        }

        public String toString() {
            return "RetryRecord{domain=\'" + this.domain + '\'' + ", records=" + Arrays.toString(this.records) + '}';
        }
    }

    public static final Creator<RetryConfigInfo> CREATOR = new Creator() {
        public RetryConfigInfo createFromParcel(Parcel source) {
            RetryConfigInfo info = new RetryConfigInfo();
            int size = source.readInt();

            for (int i = 0; i < size; ++i) {
                RetryConfigInfo.RetryRecord record = new RetryConfigInfo.RetryRecord(source.readString());
                // Reads into the preallocated three-slot array rather than creating a new one, so
                // a parceled array of any other length makes the read fail.
                source.readIntArray(record.records);
                info.records.add(record);
            }

            return info;
        }

        public RetryConfigInfo[] newArray(int size) {
            return new RetryConfigInfo[size];
        }
    };
}
