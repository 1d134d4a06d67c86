/*
 * Carries five integer audio properties between processes, either through a Parcel or by Java
 * serialization. The Creator reads the fields back in exactly the order writeToParcel writes them,
 * so a new field has to go at the same position in both places.
 */
package com.zaltatro.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AudioInfo implements Parcelable, Serializable {
	public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
		public AudioInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		public AudioInfo[] newArray(int size) {
			return newAudioInfoArray(size);
		}

		public AudioInfo[] newAudioInfoArray(int size) {
			return new AudioInfo[size];
		}

		// Builds a fresh instance and fills it field by field from the parcel, relying on
		// writeToParcel's ordering.
		public AudioInfo readFromParcel(Parcel parcel) {
			AudioInfo info = new AudioInfo();
			info.sampleRate = parcel.readInt();
			info.channels = parcel.readInt();
			info.bitrate = parcel.readInt();
			info.duration = parcel.readInt();
			info.fileSize = parcel.readInt();
			return info;
		}
	};
	public int sampleRate = 0;
	public int channels = 0;
	public int bitrate = 0;
	public int duration = 0;
	public int fileSize = 0;

	public int describeContents() {
		return 0;
	}

	/**
	 * Flags are ignored, and each field is written as a plain int.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.sampleRate);
		parcel.writeInt(this.channels);
		parcel.writeInt(this.bitrate);
		parcel.writeInt(this.duration);
		parcel.writeInt(this.fileSize);
	}
}
