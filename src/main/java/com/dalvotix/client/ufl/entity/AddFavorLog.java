package com.dalvotix.client.ufl.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action on a song to count per label: the song's labels ("|"-separated, e.g. "rock|pop")
 * and the favor_label counter column of the action (collection, comment, share, support,
 * download, thumb_up, play_whole, play_initiative, play_cycle, cut_song). Sent to the background
 * service, which stores it.
 */
public class AddFavorLog implements Parcelable {
    private String labels;
    private String columnName;

    public AddFavorLog(String labels, String columnName) {
        this.labels = labels;
        this.columnName = columnName;
    }

    protected AddFavorLog(Parcel in) {
        labels = in.readString();
        columnName = in.readString();
    }

    public static final Creator<AddFavorLog> CREATOR = new Creator<AddFavorLog>() {
        @Override
        public AddFavorLog createFromParcel(Parcel in) {
            return new AddFavorLog(in);
        }

        @Override
        public AddFavorLog[] newArray(int size) {
            return new AddFavorLog[size];
        }
    };

    public String getLabels() {
        return labels;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labels);
        dest.writeString(columnName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
