// Stand-in for the QQ open SDK (not served; sign-in/share service): only the members this project calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * QQ is never there: it reports QQ as not installed, no session as valid, and answers every login
 * or share with onError. Nobody is signed in and nothing is shared.
 */
public class Tencent {
    private static final int ERROR_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE = "QQ SDK is not available";

    public static void setIsPermissionGranted(boolean granted) {
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public boolean isSessionValid() {
        return false;
    }

    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener);
        return ERROR_NOT_AVAILABLE;
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        fail(listener);
        return ERROR_NOT_AVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    private static void fail(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE, null));
        }
    }
}
