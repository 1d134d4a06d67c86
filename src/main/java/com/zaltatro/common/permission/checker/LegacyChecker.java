package com.zaltatro.common.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the package manager whether the app's package holds the permission.
 */
public class LegacyChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
