package com.zaltatro.svedit.backgroundmusic.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A background music of the video editor as the music API gives it: the audio, its display
 * settings (conf), whether it has selectable segments, and, for a template music, the template
 * resource to download and unpack (res).
 */
public class BackgroundMusicEntity implements Serializable, Parcelable {
  /** Goes through a parcel as its serialized form. */
  public static final Creator<BackgroundMusicEntity> CREATOR = new Creator<BackgroundMusicEntity>() {
    @Override
    public BackgroundMusicEntity createFromParcel(Parcel in) {
      return (BackgroundMusicEntity) in.readSerializable();
    }

    @Override
    public BackgroundMusicEntity[] newArray(int size) {
      return new BackgroundMusicEntity[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public AudioEntity audio;
  public ConfEntity conf;
  public boolean has_segements;
  public TemplateRes res;

  /** A template music comes with a resource archive to fetch. */
  public boolean isTemplateType() {
    return res != null && !TextUtils.isEmpty(res.url);
  }

  /** The template archive: where to fetch it, its digest, and where it was unpacked. */
  public static class TemplateRes implements Serializable {
    public String url;
    public String digest;
    public String localPath;
  }
}
