package com.dalvotix.client.live_audio.entity;

import com.dalvotix.client.live.f.b.r;

public class RedEnvelope {
    private String coin;
    private String envelopesId;
    private String nickName;
    private String title;
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof RedEnvelope)) return false;
        String otherId = ((RedEnvelope) o).getEnvelopesId();
        return otherId == null ? this.getEnvelopesId() == null : otherId.equals(this.getEnvelopesId());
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
     * Passes envelopesId both to the new r and to the object returned by its a(), so the two carry
     * the same id.
     */
    public r toRedPackageMsg(){
        r envelope=new r();
        envelope.b(this.envelopesId);
        r.a_2 envelopeContent= envelope.a();
        envelopeContent.g(this.envelopesId);
        envelopeContent.i(this.title);
        envelopeContent.d(this.coin);
        envelopeContent.h(this.nickName);
        return envelope;
    }
}
