package com.dalvotix.client.myhome;

import android.content.Context;
import android.os.Handler;

import com.dalvotix.client.model.UserInfo;

/**
 * Loads a user's profile off the main thread (user/get through DynamicUtil) and posts it to the
 * handler as message 20130819 with the UserInfo as obj; obj is null when the request failed. The
 * context is the caller's screen; the request needs none.
 */
public class ProfileLoadTask extends Thread {
    private final Handler handler;
    private final int userId;

    public ProfileLoadTask(Context context, Handler handler, int userId) {
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        UserInfo info = new DynamicUtil().getUserInfo(userId);
        handler.sendMessage(handler.obtainMessage(20130819, info));
    }
}
