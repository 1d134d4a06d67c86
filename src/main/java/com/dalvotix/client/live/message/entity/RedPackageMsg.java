package com.dalvotix.client.live.message.entity;

/**
 * Red-package notification for the room socket, with the same SocketEntity header as ChatMsg.
 * The package id is kept both on the message and in its content; content is created eagerly, so
 * getContent never returns null.
 */
public class RedPackageMsg extends SocketEntity {
	private String envelopesId;
	private RedPackageContent content = new RedPackageContent();

	public void setEnvelopesId(String envelopesId) {
		this.envelopesId = envelopesId;
	}

	public RedPackageContent getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "RedPackageMsg [envelopesId=" + envelopesId + ", content=" + content + "]";
	}

	/** What the room shows of the package: its id, title, coins and the sender's nickname. */
	public class RedPackageContent {
		private String envelopesId;
		private String title;
		private String coin;
		private String nickName;

		public void setEnvelopesId(String envelopesId) {
			this.envelopesId = envelopesId;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setCoin(String coin) {
			this.coin = coin;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		@Override
		public String toString() {
			return "RedPackageContent [envelopesId=" + envelopesId + ", title=" + title + ", coin=" + coin
					+ ", nickName=" + nickName + "]";
		}
	}
}
