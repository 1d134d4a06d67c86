/*
 * Reports whether a package is installed by asking PackageManager for its info; an empty name or a
 * null context yields false.
 */
package com.bravenor.kugouthirdpartlogin.f;

import android.content.Context;
import android.text.TextUtils;

public class AppUtils {

    public static boolean isAppInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg) || null == context)
            return false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
