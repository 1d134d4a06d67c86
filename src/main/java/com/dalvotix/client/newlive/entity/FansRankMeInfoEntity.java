/*
 * Holds one user's own ranking details: nickname, logo, an integer rank and a fractional cost,
 * each set and read through accessors with no checks.
 */
package com.dalvotix.client.newlive.entity;

public class FansRankMeInfoEntity {

    /**
     * Kept as a double, so fractional amounts survive, while the other ranking beans store score
     * as a long.
     */
    private double cost;
    private String nickName;
    private int rank;
    private String userLogo;

    public double getCost() {
        return cost;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRank() {
        return rank;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
}
