/*
 * Plain mutable holder for one user's profile counts and flags. Every field is private and has
 * exactly one getter and one setter that read or write it unchanged, with no validation or derived
 * values. Whatever code fills the object decides its contents, so any field that is never set
 * keeps its Java default.
 */
package com.dalvotix.client.musician.entity;

public class MusicReviewEntity {
    /**
     * int counters start at 0 and String fields at null, so an unset count cannot be told apart
     * from a real zero.
     */
    private int SubscriptionCount;
    private String IsTme;
    private int NewUserID;
    private String Img;
    private int TotalFans;
    private int YcRQ;
    private int TotalYC;
    private int TotalRQ;
    /**
     * Unlike the String-typed Is fields, this flag is an int, so callers compare numbers, not
     * strings.
     */
    private int IsFollow;
    /**
     * String-typed flag that is null when unset; its contents are not checked anywhere in this
     * class.
     */
    private String IsXt;
    /**
     * The only boolean field; it is false until set.
     */
    private boolean IsNull;
    private String IsSv;
    private int VideoRQ;
    private int FcRQ;
    private int TotalFriend;
    private String IsDj;
    private int CollectCount;
    private String NickName;
    private int TotalFC;
    private int TotalBZ;

    public int getSubscriptionCount() {
        return SubscriptionCount;
    }

    /**
     * Setters store the argument as given, so nothing here rejects negative counts or null
     * strings.
     */
    public void setSubscriptionCount(int subscriptionCount) {
        SubscriptionCount = subscriptionCount;
    }

    public String getIsTme() {
        return IsTme;
    }

    public void setIsTme(String isTme) {
        IsTme = isTme;
    }

    public int getNewUserID() {
        return NewUserID;
    }

    public void setNewUserID(int newUserID) {
        NewUserID = newUserID;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public int getTotalFans() {
        return TotalFans;
    }

    public void setTotalFans(int totalFans) {
        TotalFans = totalFans;
    }

    public int getYcRQ() {
        return YcRQ;
    }

    public void setYcRQ(int ycRQ) {
        YcRQ = ycRQ;
    }

    public int getTotalYC() {
        return TotalYC;
    }

    public void setTotalYC(int totalYC) {
        TotalYC = totalYC;
    }

    public int getTotalRQ() {
        return TotalRQ;
    }

    public void setTotalRQ(int totalRQ) {
        TotalRQ = totalRQ;
    }

    public int getIsFollow() {
        return IsFollow;
    }

    public void setIsFollow(int isFollow) {
        IsFollow = isFollow;
    }

    public String getIsXt() {
        return IsXt;
    }

    public void setIsXt(String isXt) {
        IsXt = isXt;
    }

    /**
     * Named isIsNull because the JavaBeans convention puts is in front of a boolean property name,
     * which here is already IsNull.
     */
    public boolean isIsNull() {
        return IsNull;
    }

    public void setIsNull(boolean isNull) {
        IsNull = isNull;
    }

    public String getIsSv() {
        return IsSv;
    }

    public void setIsSv(String isSv) {
        IsSv = isSv;
    }

    public int getVideoRQ() {
        return VideoRQ;
    }

    public void setVideoRQ(int videoRQ) {
        VideoRQ = videoRQ;
    }

    public int getFcRQ() {
        return FcRQ;
    }

    public void setFcRQ(int fcRQ) {
        FcRQ = fcRQ;
    }

    public int getTotalFriend() {
        return TotalFriend;
    }

    public void setTotalFriend(int totalFriend) {
        TotalFriend = totalFriend;
    }

    public String getIsDj() {
        return IsDj;
    }

    public void setIsDj(String isDj) {
        IsDj = isDj;
    }

    public int getCollectCount() {
        return CollectCount;
    }

    public void setCollectCount(int collectCount) {
        CollectCount = collectCount;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public int getTotalFC() {
        return TotalFC;
    }

    public void setTotalFC(int totalFC) {
        TotalFC = totalFC;
    }

    public int getTotalBZ() {
        return TotalBZ;
    }

    public void setTotalBZ(int totalBZ) {
        TotalBZ = totalBZ;
    }

}
