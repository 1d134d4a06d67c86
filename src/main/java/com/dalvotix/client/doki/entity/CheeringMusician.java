/*
 * Holds one musician's entry on a rank: the inherited User profile plus rank fields that Gson
 * fills from the keys named in each @SerializedName. fromUser builds an entry from an existing
 * User, setting only the value and the rank.
 */
package com.dalvotix.client.doki.entity;

import com.google.gson.annotations.SerializedName;
import com.dalvotix.client.model.User;

public class CheeringMusician extends User {
    @SerializedName("value")
    private float cheeringValue; // 加油值
    /**
     * The position change is an int, while the rank itself is kept as a String in cheeringNo, so
     * rank text need not be numeric.
     */
    @SerializedName("float_rank")
    private int cheeringNoChange; // 排名变化
    @SerializedName("rank")
    private String cheeringNo; // 排名
    @SerializedName("is_new")
    private int isNew;
    @SerializedName("set_id")
    private int rankId;

    @SerializedName("set_name")
    private String rankName;

    /**
     * These two fields have no annotation, so under Gson's default naming their JSON keys are the
     * field names type and rise_number.
     */
    private int type;
    private int rise_number;

    public float getCheeringValue() {
        return cheeringValue;
    }

    /**
     * The long argument is widened to float, so large values can round: 16777217 is stored as
     * 16777216.0.
     */
    public void setCheeringValue(long cheeringValue) {
        this.cheeringValue = cheeringValue;
    }

    public int getCheeringNoChange() {
        return cheeringNoChange;
    }

    public void setCheeringNoChange(int cheeringNoChange) {
        this.cheeringNoChange = cheeringNoChange;
    }

    public String getCheeringNo() {
        return cheeringNo;
    }

    public void setCheeringNo(String cheeringNo) {
        this.cheeringNo = cheeringNo;
    }

    /**
     * Only the value 1 counts as new, so 0, 2 or -1 all give false.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRise_number() {
        return rise_number;
    }

    public void setRise_number(int rise_number) {
        this.rise_number = rise_number;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public int getRankId() {
        return rankId;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    /**
     * Copies id, photo, name and bigv from user. The other rank fields keep Java defaults, so
     * isNew() is false, rankId and type are 0 and rankName is null. A null user throws
     * NullPointerException at the first getter.
     */
    public static CheeringMusician fromUser(User user,long cheeringValue,String cheeringNo){
        CheeringMusician musician = new CheeringMusician();
        musician.setId(user.getId());
        musician.setPhoto(user.getPhoto());
        musician.setName(user.getName());
        musician.setBigv(user.getBigv());
        musician.setCheeringValue(cheeringValue);
        musician.setCheeringNo(cheeringNo);
        return musician;
    }
}
