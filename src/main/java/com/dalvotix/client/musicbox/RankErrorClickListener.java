package com.dalvotix.client.musicbox;

import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToastUtil;

/**
 * The network-error state of RankActivity: a tap loads the rank again once the network is back;
 * without it the page says so and stays as it is.
 */
class RankErrorClickListener implements View.OnClickListener {

    private final RankActivity activity;

    RankErrorClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ToastUtil.isNetworkAvailable(activity)) {
            activity.showToast(R.string.bad_internet_connection_check);
            return;
        }
        v.setEnabled(false);
        activity.showContent();
    }
}
