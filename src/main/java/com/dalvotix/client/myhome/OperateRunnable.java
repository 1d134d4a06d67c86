package com.dalvotix.client.myhome;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.model.Tag;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;

import android.os.Message;

import java.util.LinkedHashMap;

/**
 * The fans screen's row operation, run off the main thread: a user row unfollows that user, a tag
 * row deletes that tag. Success comes back as message 8 with the row as obj (arg1 2 for a user,
 * arg2 2 for a tag); failure as message 9 with the server's or the network's message.
 */
class OperateRunnable implements Runnable {
    private final SingBaseWorkerFragmentActivity activity;
    private final Object target;
    private final String type;

    OperateRunnable(SingBaseWorkerFragmentActivity activity, Tag tag, String type) {
        this.activity = activity;
        this.target = tag;
        this.type = type;
    }

    OperateRunnable(SingBaseWorkerFragmentActivity activity, UserInfo user, String type) {
        this.activity = activity;
        this.target = user;
        this.type = type;
    }

    @Override
    public void run() {
        Message msg = activity.getUiHandler().obtainMessage();
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", UserApi.getLoginSign(activity));
        String url;
        if (target instanceof Tag) {
            params.put("tagid", String.valueOf(((Tag) target).getId()));
            url = ApiUrls.apiBaseUrl + "tag/delete";
        } else {
            params.put("followuserid", String.valueOf(((UserInfo) target).getId()));
            url = ApiUrls.apiBaseUrl + "follow/delete";
        }
        try {
            ApiResponse response = ApiClient.requestApi(url, params);
            if (response.isOk()) {
                msg.what = 8;
                msg.obj = target;
                if (target instanceof Tag) {
                    msg.arg2 = 2;
                } else {
                    msg.arg1 = 2;
                }
            } else {
                msg.what = 9;
                msg.obj = response.getMessage();
            }
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = 9;
            msg.obj = activity.getString(com.dalvotix.client.R.string.no_network);
        }
        activity.getUiHandler().sendMessage(msg);
    }
}
