/*
 * Holds a visited user's classroom time, rank, sign-up flag, rule text and block-binding state as
 * a plain bean. Every field but blockFansTotal has a getter and setter, and toString prints every
 * field except blockFansTotal.
 */
package com.dalvotix.client.myhome.visitor.entity;

import java.util.List;

/**
 * 在教室的时长，卡宝战力等信息
 */

public class DokiInfoEntity {

    private long musican;             //教室时长（秒）
    private String rank;              //卡宝战力排名，空则没上榜
    private int user;                 //是否报名教室，0：没有
    private String rule;              //教室说明的 doki文章最好用webview
    private int blockId;              //板块id
    private int blockFansTotal;       //粉丝总数
    /**
     * Defaults to 0, so an entity whose status was never set reads as joined but unbound rather
     * than as not joined.
     */
    private int blockBindStatus = 0;        // -1卡宝未加入板块   0 卡宝版块未绑定  1 卡宝已加入板块并绑定
    private List<String> bindRule;         //绑定板块流程，未绑定板块才有，已绑定则为null

    /**
     * This field has no setter and is not printed by toString.
     */
    public int getBlockFansTotal() {
        return blockFansTotal;
    }

    public long getMusican() {
        return musican;
    }

    public void setMusican(long musican) {
        this.musican = musican;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public int getBlockBindStatus() {
        return blockBindStatus;
    }

    public void setBlockBindStatus(int blockBindStatus) {
        this.blockBindStatus = blockBindStatus;
    }

    public List<String> getBindRule() {
        return bindRule;
    }

    public void setBindRule(List<String> bindRule) {
        this.bindRule = bindRule;
    }

    @Override
    public String toString() {
        // Quotes rank and rule, so an empty string shows as '' and a null shows as 'null'.
        return "DokiInfoEntity{" +
                "musican=" + musican +
                ", rank='" + rank + '\'' +
                ", user=" + user +
                ", rule='" + rule + '\'' +
                ", blockId=" + blockId +
                ", blockBindStatus=" + blockBindStatus +
                ", bindRule=" + bindRule +
                '}';
    }
}
