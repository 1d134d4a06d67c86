package com.dalvotix.client.live.base;

import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.entity.ActiveInfo;

/**
 * A live panel shown as a dialog within an activity (competition) page: as BaseDialogDelegate,
 * with the activity's info and its onResume and onPause handed on as well.
 */
public abstract class BaseDialogDelegate2 extends BaseDialogDelegate {
    protected final ActiveInfo activeInfo;

    public BaseDialogDelegate2(SingBaseWorkerFragmentActivity activity, ActiveInfo activeInfo) {
        super(activity);
        this.activeInfo = activeInfo;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
