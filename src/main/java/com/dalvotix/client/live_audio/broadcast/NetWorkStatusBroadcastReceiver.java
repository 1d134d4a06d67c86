/*
 * Broadcast receiver that passes every broadcast it gets on to one optional listener without
 * reading the intent. Whoever registers the receiver decides which broadcasts arrive.
 */
package com.dalvotix.client.live_audio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 检测网络状态
 */
public class NetWorkStatusBroadcastReceiver extends BroadcastReceiver {
    private OnNetWorkStatusListener listener;

    public NetWorkStatusBroadcastReceiver() {

    }

    public void setListener(OnNetWorkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // With no listener set, the broadcast is dropped.
        if (listener != null) {
            listener.onNetWorkStatusChanged();
        }
    }

    public interface OnNetWorkStatusListener {
        void onNetWorkStatusChanged();
    }
}
