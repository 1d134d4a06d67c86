/*
 * Common header shared by socket messages such as ChatMsg and GiftSendMsg: command code, room,
 * sender, receiver, time and an extra string. The fields are exposed only through read-only
 * getters named with a 2 suffix.
 */
package com.dalvotix.client.live.message.entity;

public class SocketEntity {
	private int cmd;

	private String roomid;

	private String senderid;

	private String receiverid;

	private long time;

	private String ext;

	/**
	 * There are no setters, so every field keeps its default (0 or null) unless it is set by
	 * reflection.
	 */
	public int getCmd2() {
		return cmd;
	}

	public String getRoomid2() {
		return roomid;
	}

	public String getSenderid2() {
		return senderid;
	}

	public String getReceiverid2() {
		return receiverid;
	}

	public long getTime2() {
		return time;
	}

	public String getExt2() {
		return ext;
	}

	@Override
	public String toString() {
		// Prints each field twice, once directly and once through its getter.
		return "SocketEntity [cmd=" + cmd + ", roomid=" + roomid
				+ ", senderid=" + senderid + ", receiverid=" + receiverid
				+ ", time=" + time + ", ext=" + ext + ", getCmd()="
				+ getCmd2() + ", getRoomid()=" + getRoomid2()
				+ ", getSenderid()=" + getSenderid2() + ", getReceiverid()="
				+ getReceiverid2() + ", getTime()=" + getTime2()
				+ ", getExt()=" + getExt2() + "]";
	}

}
