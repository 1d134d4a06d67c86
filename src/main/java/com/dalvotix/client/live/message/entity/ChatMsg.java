/*
 * Holds one chat message received over the socket. The routing fields come from SocketEntity, and
 * the chat payload sits in a nested ChatContent. That ChatContent is created together with the
 * message, so a message that gets no payload still has an empty one.
 */
package com.dalvotix.client.live.message.entity;

public class ChatMsg extends SocketEntity {

    private ChatContent content = new ChatContent();

    public ChatContent getContent() {
        return content;
    }

    @Override
    public String toString() {

        // Calls the base toString as well, so each header field appears twice: once through the
        // getters here and once inside the SocketEntity text.
        return "ChatMsg [content=" + content + ", getCmd()=" + getCmd2() + ", getRoomid()="
                + getRoomid2() + ", getSenderid()=" + getSenderid2() + ", getReceiverid()="
                + getReceiverid2() + ", getTime()=" + getTime2() + ", getExt()=" + getExt2()
                + ", toString()=" + super.toString() + ", getClass()=" + getClass()
                + ", hashCode()=" + hashCode() + "]";
    }

    /**
     * Inner (non-static) class, so every instance is tied to an enclosing ChatMsg. Its fields are
     * public and most have no getter, so callers read them directly.
     */
    public class ChatContent {
        public String chatMsg;

        public long receiverId;

        public String receiverName;

        public int receiverRichLevel;

        public String senderId;

        public String senderName;

        public int senderRichLevel;

        public int isSecret;

        public int senderVipLevel;

        /**
         * reserved starts at 0 and is left out of toString.
         */
        public int reserved = 0;

        public String getChatMsg() {
            return chatMsg;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public String getSenderId() {
            return senderId;
        }

        @Override
        public String toString() {
            return "Content [chatmsg=" + chatMsg + ", receiverid=" + receiverId
                    + ", receivername=" + receiverName + ", receiverrichlevel="
                    + receiverRichLevel + ", senderid=" + senderId + ", sendername="
                    + senderName + ", senderrichlevel=" + senderRichLevel
                    + ", issecrect=" + isSecret + ", senderviplevel="
                    + senderVipLevel + "]";
        }


    }


}
