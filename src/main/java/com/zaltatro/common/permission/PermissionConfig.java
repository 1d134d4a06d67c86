package com.zaltatro.common.permission;

/**
 * Which activity the permission library starts to prompt; the app may put its own subclass of
 * PermissionActivity in place.
 */
public final class PermissionConfig {

    private static Class<? extends PermissionActivity> permissionActivity = PermissionActivity.class;

    private PermissionConfig() {
    }

    public static void setPermissionActivity(Class<? extends PermissionActivity> activityClass) {
        if (activityClass != null) {
            permissionActivity = activityClass;
        }
    }

    public static Class<? extends PermissionActivity> getPermissionActivity() {
        return permissionActivity;
    }
}
