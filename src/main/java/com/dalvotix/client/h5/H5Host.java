/*
 * Describes the screen that hosts an H5 upload: it gives context and finishing state, launches
 * activities for result, routes their results and toggles loading.
 */
package com.dalvotix.client.h5;

import android.content.Context;
import android.content.Intent;

public interface H5Host {
    interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    Context getContext();
    boolean isFinishing();
    void startActivityForResult(Intent intent, int requestCode);
    void setOnActivityResultListener(ActivityResultListener listener);
    void showLockScreenLoading();
    void hideLockScrrenLoading();
    String getTag();
}
