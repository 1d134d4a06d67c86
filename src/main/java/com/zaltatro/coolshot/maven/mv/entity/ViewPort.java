package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One cell of a video-mix template: its place and size as fractions of the frame (pos_x, pos_y,
 * size_x, size_y, 0..1), the video shown in it (path, md5, type, the texture it is drawn from),
 * its volume (0..1), the template cell and video ids, who shot it and the recorded parts.
 */
public class ViewPort implements Parcelable {
  public float pos_x;
  public float pos_y;
  public float size_x;
  public float size_y;
  public String path;
  public String md5;
  public int videoType;
  public int texture;
  public float voice = 1.0f;
  public int grid_id;
  public int grid_video_id;
  public PortUser shooter;
  public ArrayList<RecordFileInfo> recordFileInfos;

  public ViewPort() {
  }

  public ViewPort(float posX, float posY, float sizeX, float sizeY) {
    this.pos_x = posX;
    this.pos_y = posY;
    this.size_x = sizeX;
    this.size_y = sizeY;
  }

  protected ViewPort(Parcel in) {
    pos_x = in.readFloat();
    pos_y = in.readFloat();
    size_x = in.readFloat();
    size_y = in.readFloat();
    path = in.readString();
    md5 = in.readString();
    videoType = in.readInt();
    texture = in.readInt();
    voice = in.readFloat();
    grid_id = in.readInt();
    grid_video_id = in.readInt();
    shooter = in.readParcelable(PortUser.class.getClassLoader());
    recordFileInfos = in.createTypedArrayList(RecordFileInfo.CREATOR);
  }

  /** Takes over the place, size and content of the other port. */
  public void setPort(ViewPort port) {
    pos_x = port.pos_x;
    pos_y = port.pos_y;
    size_x = port.size_x;
    size_y = port.size_y;
    copyPort(port);
  }

  /** Takes over the content of the other port (video, volume, ids, shooter), not its place. */
  public void copyPort(ViewPort port) {
    path = port.path;
    md5 = port.md5;
    videoType = port.videoType;
    texture = port.texture;
    voice = port.voice;
    grid_id = port.grid_id;
    grid_video_id = port.grid_video_id;
    shooter = port.shooter;
    recordFileInfos = port.recordFileInfos;
  }

  public float getVoicePercent() {
    return voice;
  }

  public void setVoice(float voice) {
    this.voice = voice;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(pos_x);
    dest.writeFloat(pos_y);
    dest.writeFloat(size_x);
    dest.writeFloat(size_y);
    dest.writeString(path);
    dest.writeString(md5);
    dest.writeInt(videoType);
    dest.writeInt(texture);
    dest.writeFloat(voice);
    dest.writeInt(grid_id);
    dest.writeInt(grid_video_id);
    dest.writeParcelable(shooter, flags);
    dest.writeTypedList(recordFileInfos);
  }

  public static final Creator<ViewPort> CREATOR = new Creator<ViewPort>() {
    @Override
    public ViewPort createFromParcel(Parcel in) {
      return new ViewPort(in);
    }

    @Override
    public ViewPort[] newArray(int size) {
      return new ViewPort[size];
    }
  };
}
