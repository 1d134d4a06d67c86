/*
 * Fetches a user by id on a background thread, saves it to a local cache and broadcasts it when
 * the id is not positive. When the id is the logged-in user's, it also refreshes the user stored
 * in the saved sign file. The result is then posted to the given handler.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;

public class UserFetchThread extends Thread {

    private Activity activity;
    private UserApi userRepo = new UserApi();
    private Handler handler;
    private int userId;

    public UserFetchThread(Activity activity, Handler handler, int userId) {
        this.activity = activity;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            User _outBean = userRepo.fetchUser(userId);
            // A null user or a user without a name is dropped silently, so the handler receives no
            // message.
            if (_outBean != null && _outBean.getName() != null) {
                UserCache cache = openCache("client_user_cache8");
                cache.saveUser(_outBean);
                KGLog.d("lc", _outBean.getName());
                Bundle bundle = new Bundle();
                // The same string serves as both the bundle key and the broadcast action.
                bundle.putSerializable("com.dalvotix.client.photo_action", _outBean);
                Intent intent = new Intent("com.dalvotix.client.photo_action");
                intent.putExtras(bundle);
                if (userId <= 0)
                    activity.sendBroadcast(intent);

                int loginUserId = UserApi.getUserId();
                // Only the logged-in user's own record, with a positive id, updates the saved sign
                // file.
                if (loginUserId > 0 && loginUserId == userId) {
                    UserSign userSign = ToolUtils.loadObjectFromFile(activity, "signsx.data");
                    // The file is rewritten only when it already holds a sign object with a user.
                    if (userSign != null && userSign.getUser() != null) {
                        userSign.setUser(_outBean);
                        ToolUtils.saveObjectToFile(activity, "signsx.data", userSign);
                    }
                }

                Message msg = handler.obtainMessage();
                // The handler tells this result apart from its other messages by this what value,
                // and obj holds the fetched User.
                msg.what = 20130819;
                msg.obj = _outBean;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UserCache openCache(String name) {
        UserCache cache = new UserCache(activity, name);
        return cache;
    }

}
