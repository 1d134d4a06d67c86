package com.dalvotix.client.model;

import com.dalvotix.client.myhome.UserApi;

/**
 * A User under the names of the older home and visitor screens (extra
 * "com.dalvotix.client.userInfo"). The profile values are the User's; freeze status, account
 * state, user type and the listen/chorus counts exist only here.
 */
public class UserInfo extends User {
    private static final long serialVersionUID = 1L;

    private int freezeStatus;
    private int accountState;
    private int userType;
    private long listenCount;
    private long chorusCount;

    /** Original, cover and accompaniment songs together. */
    public long getSongCount() {
        return getTYC() + getTFC() + getTBZ();
    }

    /** A big-V (certified) user. */
    public boolean isVerified() {
        return getBigv() > 0;
    }

    /** The signed-in user's own profile. */
    public boolean isSelf() {
        return getId() > 0 && getId() == UserApi.getUserId();
    }

    public int getFreezeStatus() {
        return freezeStatus;
    }

    public void setFreezeStatus(int freezeStatus) {
        this.freezeStatus = freezeStatus;
    }

    public int getAccountState() {
        return accountState;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getListenCount() {
        return listenCount;
    }

    public void setListenCount(long listenCount) {
        this.listenCount = listenCount;
    }

    public long getChorusCount() {
        return chorusCount;
    }

    public void setChorusCount(long chorusCount) {
        this.chorusCount = chorusCount;
    }
}
