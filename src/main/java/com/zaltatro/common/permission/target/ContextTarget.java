/*
 * Adapts a plain Context to the permission target, using Activity APIs when the context is an
 * Activity and a fallback otherwise.
 */
package com.zaltatro.common.permission.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ContextTarget extends Target {

    private Context context;

    public ContextTarget(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a non-Activity context needs a new task; setFlags replaces
            // any flags already on the intent, and requestCode is unused here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Rationale queries exist only from API 23 (M), so older versions report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        if (context instanceof Activity)
            return ((Activity) context).shouldShowRequestPermissionRationale(permission);

        PackageManager pm = context.getPackageManager();
        Class clazz = pm.getClass();
        try {
            // Looks up a public method of this name on the PackageManager's runtime class; a
            // missing method or failed call yields false.
            Method method = clazz.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible())
                method.setAccessible(true);
            return (boolean) method.invoke(pm, permission);
        } catch (Exception ignored) {
            return false;
        }
    }

}
