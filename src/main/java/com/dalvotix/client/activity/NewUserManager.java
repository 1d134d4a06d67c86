/*
 * Keeps a first-use timestamp in preferences under one fixed key. isNewUser reads that timestamp,
 * and recordFirstUse writes it once.
 */
package com.dalvotix.client.activity;

import android.content.Context;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.prefs.PreferenceHelper;

import java.util.ArrayList;

class NewUserManager {
    private static final NewUserManager INSTANCE = new NewUserManager();
    private ArrayList<Integer> userIds;
    private Context context;

    static NewUserManager getInstance() {
        return INSTANCE;
    }

    private NewUserManager() {
        userIds = new ArrayList<>();
        // The context is captured when INSTANCE is built during class initialization, so
        // MyApplication.getContext must already return a usable context by then.
        context = MyApplication.getContext();
    }

    /**
     * 是否为新用户
     */
    public boolean isNewUser() {
        // When nothing is stored, the default 0L is returned, so the user counts as new until
        // recordFirstUse has run.
        long time = PreferenceHelper.getLong(context, "sing_new_user_key", 0L);
        if (time == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void recordFirstUse() {
        long time = PreferenceHelper.getLong(context, "sing_new_user_key", 0L);
        // The value is written only while it is still 0, so repeat calls keep the original
        // first-use time.
        if (time == 0) {
            PreferenceHelper.putLong(context, "sing_new_user_key", System.currentTimeMillis());
        }
    }
}
