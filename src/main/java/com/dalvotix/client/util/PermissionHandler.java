/*
 * Checks and requests the storage and phone-state runtime permissions through PermissionChecker
 * and reports the result through caller-supplied Runnables. requestBasicPermission either answers
 * at once from hasBasicPermission, or starts a request whose denied and granted callbacks recheck
 * the real permission state before calling back; a denial can also show a ConfirmDialog.
 */
package com.dalvotix.client.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.PermissionChecker;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.List;

public class PermissionHandler {
    /**
     * Holds exactly two entries, and hasBasicPermission reads them by index 0 and 1, so a third
     * entry would be requested but never checked.
     */
    public final static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    public final static String[] locPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * 检测是否有基础权限：存储和话机信息
     *
     * @param context 上下文
     */
    public static boolean hasBasicPermission(Context context) {
        return PermissionChecker.hasPermissions(context, permissions[0], permissions[1]);
    }

    /**
     * 申请基础权限：存储和话机信息
     *
     * @param context             上下文
     * @param onGrantedListener   权限被允许时的回调
     * @param onRejectListener   权限被拒绝时的回调
     */
    public static void requestBasicPermission(final Context context, final Runnable onGrantedListener,
                                              final Runnable onRejectListener) {
        // On API 23 and up, with both permissions already held, the granted callback runs
        // synchronously and no request starts; below API 23 the request path is always taken.
        // onGrantedListener is called without a null check, so it must be non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasBasicPermission(context)) {
            onGrantedListener.run();
        } else {
            PermissionChecker.with(context).runtime().permission(permissions).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    // The denied callback rechecks the real state and can still report success;
                    // onRejectListener, if set, runs after either outcome.
                    if (hasBasicPermission(context)) {
                        onGrantedListener.run();
                    } else {
                        showBasicDeniedDialog(context, onGrantedListener);
                    }
                    if (onRejectListener != null) {
                        onRejectListener.run();
                    }
                }
            }).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    if (hasBasicPermission(context)) {
                        onGrantedListener.run();
                    }
                }
            }).start();
        }
    }

    private static void showBasicDeniedDialog(Context context, Runnable grantedListener) {
        // The dialog is skipped only when the context is an Activity that is finishing; a
        // non-Activity context always gets it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            ConfirmDialog deniedDialog = new ConfirmDialog(context);
            deniedDialog.setMessage("拒绝");
            deniedDialog.show();
        }
    }
}
