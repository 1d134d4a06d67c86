/*
 * Represents one red envelope by its id, title, coin amount and sender nickname, and its identity
 * rests on envelopesId alone. toRedPackageMsg copies these four values into a new RedPackageMsg
 * and the content object that message returns from getContent.
 */
package com.dalvotix.client.live_audio.entity;

import com.dalvotix.client.live.message.entity.RedPackageMsg;

public class RedEnvelope {
    /**
     * coin is a String here but a float in RedEnvelopeInfo, so moving a value between the two
     * needs parsing or formatting.
     */
    private String coin;
    private String envelopesId;
    private String nickName;
    private String title;
    @Override
    public boolean equals(Object o) {
        // The instanceof check lets subclass instances compare equal. The id comparison handles
        // null, so two envelopes with null ids are equal, and differences in title, coin or
        // nickName never matter.
        if (o == null || !(o instanceof RedEnvelope)) return false;
        String otherId = ((RedEnvelope) o).getEnvelopesId();
        return otherId == null ? this.getEnvelopesId() == null : otherId.equals(this.getEnvelopesId());
    }

    @Override
    public int hashCode() {
        String id = this.getEnvelopesId();
        // A null id hashes to 0, which matches equals treating any two null-id envelopes as equal.
        return id == null ? 0 : id.hashCode();
    }

    public String getCoin() {
        return coin;
    }

    public String getEnvelopesId() {
        return envelopesId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTitle() {
        return title;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setEnvelopesId(String envelopesId) {
        this.envelopesId = envelopesId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Passes envelopesId both to the new message and to its content, so the two carry
     * the same id.
     */
    public RedPackageMsg toRedPackageMsg(){
        RedPackageMsg envelope=new RedPackageMsg();
        envelope.setEnvelopesId(this.envelopesId);
        RedPackageMsg.RedPackageContent envelopeContent= envelope.getContent();
        envelopeContent.setEnvelopesId(this.envelopesId);
        envelopeContent.setTitle(this.title);
        envelopeContent.setCoin(this.coin);
        envelopeContent.setNickName(this.nickName);
        return envelope;
    }
}
