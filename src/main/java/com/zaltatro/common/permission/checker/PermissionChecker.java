package com.zaltatro.common.permission.checker;

import android.content.Context;

/**
 * Tells whether the app holds a permission.
 */
public interface PermissionChecker {

    boolean hasPermission(Context context, String permission);
}
