package com.dalvotix.client.live.base;

import android.content.Context;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

/**
 * Shows the live room's short tips.
 */
public class TipsHelper {
    private final Context context;

    public TipsHelper(Context context) {
        this.context = context;
    }

    /** Tells the user there is no network. */
    public void showNoNetwork() {
        ToolUtils.showToast(context, context.getString(R.string.err_no_net));
    }
}
