package com.dalvotix.client.live.base;

import android.os.Handler;

/**
 * Implemented by the activity that hosts tab fragments.
 */
public interface LiveCallback extends Handler.Callback {

}
