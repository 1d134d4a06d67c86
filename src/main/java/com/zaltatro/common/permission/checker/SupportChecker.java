package com.zaltatro.common.permission.checker;

import android.content.Context;

/**
 * The support library's check, which also honours app-op restrictions.
 */
public class SupportChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String permission) {
        return android.support.v4.content.PermissionChecker.checkSelfPermission(context, permission)
                == android.support.v4.content.PermissionChecker.PERMISSION_GRANTED;
    }
}
