/*
 * Keeps a Weibo login as uid, token, expiry and username, and persists it as one Gson JSON string
 * in AppCommonPref under "sina_token_info". saveSinaInfo writes that string, getSinaInfo reads it
 * back, and clearSinaToken overwrites it with empty values. isEffective is what callers check
 * before using the token.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.util.GsonUtil;

public class SinaInfo {

    public String uid;
    public String token;
    public long expiresIn;
    public String username;

    public SinaInfo(String uid, String token, long expiresIn, String username) {
        this.uid = uid;
        this.token = token;
        this.expiresIn = expiresIn;
        this.username = username;
    }

    /**
     * expiresIn is compared with System.currentTimeMillis, so it must be an absolute time in epoch
     * milliseconds, not a duration. An empty uid or token also makes this false.
     */
    public boolean isEffective() {
        return !TextUtils.isEmpty(this.uid) && !TextUtils.isEmpty(this.token) && (this.expiresIn > System.currentTimeMillis());
    }

    @Override
    public String toString() {
        // Prints whether the expiry is still in the future, not the stored time itself.
        return "uid:" + this.uid + " token:" + this.token + " expiresIn:" + (this.expiresIn > System.currentTimeMillis()) + "username:" + this.username;
    }

    public static void saveSinaInfo(String uid, String token, long expiresIn, String username) {
        Gson gson = GsonUtil.getInstall();
        String json = gson.toJson(new SinaInfo(uid, token, expiresIn, username));
        // the stored json carries the access token, so only the uid is logged
        KGLog.d("debug", "saveSinaInfo:" + uid);
        AppCommonPref.getInstance().putString("sina_token_info", json);
    }

    /**
     * Returns null only when nothing or an empty string is stored. A cleared record still parses
     * into an object.
     */
    public static SinaInfo getSinaInfo() {
        String json = AppCommonPref.getInstance().getString("sina_token_info", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.getInstall();
            SinaInfo info = gson.fromJson(json, SinaInfo.class);
            return info;
        }
        return null;
    }

    public static void clearSinaToken() {
        // Writes empty strings and expiry 0 instead of removing the key. getSinaInfo then returns
        // a non-null SinaInfo whose isEffective is false, so callers must check isEffective, not
        // just null.
        saveSinaInfo("", "", 0, "");
    }
}
