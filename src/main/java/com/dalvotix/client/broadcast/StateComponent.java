/*
 * On each connectivity change, this records whether the network is up in the application's
 * isConnectivity flag and notifies NewChatObservable with a connectivity key. It may then show the
 * current activity a warning about mobile data use.
 */
package com.dalvotix.client.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltatro.android.player.NewChatObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.util.ToolUtils;

public class StateComponent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent myIntent) {
        String action = myIntent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            // The flag is updated only when an application instance exists.
            if (MyApplication.getInstance() != null) {
                if (ToolUtils.checkNetwork(context)) {
                    MyApplication.getMyApplication().isConnectivity = true;
                } else {
                    MyApplication.getMyApplication().isConnectivity = false;
                }
            }
            // Observers are notified on every connectivity broadcast, whether the network came up
            // or went down.
            NewChatObservable.getInstance().setData("com.dalvotix.client.connectivity");

            showMobileDataToast(MyApplication.getMyApplication().getCurrentActivity());

        }

    }


    /**
     * The toast needs all of the following: a live, non-finishing activity, an available network
     * whose type is not "wifi", isNetworkAlert() returning false, and playback that is active from
     * a source other than the local one.
     */
    private void showMobileDataToast(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        //如果有网络
        if (NetWorkUtil.isNetworkAvailable(activity)) {
            //如果网络不是wifi
            if (!NetWorkUtil.getNetworkType(activity).equals("wifi")) {
                if (!AppPreferences.getInstance().isNetworkAlert()) {
                    boolean isPlay = PlayerController.isPlaying();
                    if (isPlay && PlayerController.getPlaySource() != PlayerController.getLocalSource()) {
                        ToolUtils.showToast(activity, "您正在2G/3G/4G网络下，请注意流量哦");
                    }
                }
            }
        }
    }
}
