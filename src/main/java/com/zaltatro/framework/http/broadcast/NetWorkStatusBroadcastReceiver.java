/*
 * Forwards every broadcast this receiver gets to one optional listener. It ignores the intent's
 * contents, so the broadcasts it is registered for decide what counts as a network change.
 */
package com.zaltatro.framework.http.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkStatusBroadcastReceiver extends BroadcastReceiver {

    private NetWorkstatusListener netWorkstatusListener;

    public void setNetWorkstatusListener(NetWorkstatusListener netWorkstatusListener) {
        this.netWorkstatusListener = netWorkstatusListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener, broadcasts are dropped silently, so setNetWorkstatusListener must be
        // called before changes can be observed.
        if (netWorkstatusListener != null) {
            netWorkstatusListener.onNetWorkChange();
        }
    }

    public interface NetWorkstatusListener {
        void onNetWorkChange();
    }
}
