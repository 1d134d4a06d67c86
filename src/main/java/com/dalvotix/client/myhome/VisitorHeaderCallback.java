package com.dalvotix.client.myhome;

import android.graphics.Bitmap;

import com.dalvotix.client.model.UserInfo;

/** Told by {@link VisitorHeaderAdapter} when the profile header's user or background picture arrives. */
public interface VisitorHeaderCallback {
    void onBackgroundBitmap(Bitmap bitmap);

    void onUserInfoChanged(UserInfo info);
}
