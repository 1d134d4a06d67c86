/*
 * Holds one gift-sending event received over the socket. The routing header is inherited from
 * SocketEntity, and the gift details sit in a nested GiftContent created together with the
 * message. Only the gift name, sender name and count have getters; toString is the only other
 * reader of the private payload fields.
 */
package com.dalvotix.client.live.message.entity;

public class GiftSendMsg extends SocketEntity {
	private GiftContent content = new GiftContent();

	public GiftContent getContent() {
		return content;
	}



	@Override
	public String toString() {

		// Includes super.toString, so the header fields are printed both through the getters and
		// inside the base class text.
		return "GiftSendMsg [content=" + content + ", getCmd()=" + getCmd2()
				+ ", getRoomid()=" + getRoomid2() + ", getSenderid()="
				+ getSenderid2() + ", getReceiverid()=" + getReceiverid2()
				+ ", getTime()=" + getTime2() + ", getExt()=" + getExt2()
				+ ", toString()=" + super.toString() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + "]";
	}





	/**
	 * Inner (non-static) class with private fields and no setters, so its values can only be
	 * filled from within this class or by reflection.
	 */
	public class GiftContent {

		private int actionId;

		private String token;

		private String giftName;

		private long senderId;

		private String senderName;

		private int senderRichLevel;

		private long receiverId;

		private String receiverName;

		private String receiverRichLevel;

		private int giftId;

		private int num;

		private String type;

		private String image;

		private String shape;

		private String giftUrl;

		private String giftMobileUrl;

		private String tip;

		private int happyObj;

		private int happyType;

		private int showEffect;


		public String getGiftName() {
			return giftName;
		}


		public String getSenderName() {
			return senderName;
		}

		/**
		 * An int field, so the count reads 0 until it is filled.
		 */
		public int getNum() {
			return num;
		}

		@Override
		public String toString() {
			return "Content [actionId=" + actionId + ", token=" + token
					+ ", giftname=" + giftName + ", senderid=" + senderId
					+ ", sendername=" + senderName + ", senderrichlevel="
					+ senderRichLevel + ", receiverid=" + receiverId
					+ ", receivername=" + receiverName + ", receiverrichlevel="
					+ receiverRichLevel + ", giftid=" + giftId + ", num=" + num
					+ ", type=" + type + ", image=" + image + ", shape="
					+ shape + ", giftUrl=" + giftUrl + ", giftMobileUrl="
					+ giftMobileUrl + ", tip=" + tip + ", happyObj="
					+ happyObj + ", happyType=" + happyType + "，showEffect"
					+ showEffect + "]";
		}


	}

}
