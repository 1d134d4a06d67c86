package com.zaltatro.svedit.backgroundmusic.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a background music plays from: its play URLs, the first one being used. Empty for a
 * music picked from a local file.
 */
public class PlayEntity implements Parcelable {
  public String[] url;

  public static final Creator<PlayEntity> CREATOR = new Creator<PlayEntity>() {
    @Override
    public PlayEntity createFromParcel(Parcel in) {
      return new PlayEntity(in);
    }

    @Override
    public PlayEntity[] newArray(int size) {
      return new PlayEntity[size];
    }
  };

  public PlayEntity() {
  }

  protected PlayEntity(Parcel in) {
    url = in.createStringArray();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringArray(url);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
