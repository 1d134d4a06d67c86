/*
 * Coordinates a two-step dialog flow around one runtime request for storage and phone-state
 * permissions, and turns the library result into PermissionCallback or PermissionResultListener
 * calls. showPermissionDialog offers the request first. Declining leads to a second dialog that
 * can still request or simply end. requestPermissions asks only for the entries still missing.
 * Success is judged by hasStoragePermissions, whose set depends on the API level. It also maps
 * permission names to short Chinese labels and wraps the library's permission checks.
 */
package com.dalvotix.client.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.common.permission.PermissionConfig;
import com.zaltatro.common.permission.ResultCallback;
import com.dalvotix.client.dialog.PermissionOpenDialog;
import com.dalvotix.client.dialog.PermissionRefuseDialog;
import com.dalvotix.client.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * The set hasStoragePermissions checks on API 29 and above.
     */
    public final static String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Each entry is checked separately by getDeniedPermissions, and only the missing ones are
     * requested.
     */
    public final static String[] storagePhonePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static void openPermissionActivity() {
        // Hands PermissionActivity1 to the library through PermissionConfig.
        PermissionConfig.setPermissionActivity(PermissionActivity1.class);
    }

    /**
     * 获取权限说明
     */
    public static String getPermissionLabel(String permission) {
        // Groups are tried in a fixed order and the first one containing the name wins. A null,
        // empty or unmatched name falls through to the generic label "相关".
        if (!TextUtils.isEmpty(permission)) {
            if (containsPermission(permission, PermissionNames.STORAGE)) {
                return "存储";
            }
            if (containsPermission(permission, PermissionNames.CAMERA)) {
                return "相机";
            }
            if (containsPermission(permission, PermissionNames.CONTACTS)) {
                return "读取联系人";
            }
            if (containsPermission(permission, PermissionNames.LOCATION)) {
                return "位置";
            }
            if (containsPermission(permission, PermissionNames.PHONE)) {
                return "手机";
            }
            if (containsPermission(permission, PermissionNames.MICROPHONE)) {
                return "录音";
            }
            if (containsPermission(permission, PermissionNames.SMS)) {
                return "短信";
            }
        }
        return "相关";
    }

    /**
     * An exact, null-tolerant comparison through TextUtils.equals.
     */
    private static boolean containsPermission(String permission, String[] list) {
        for (String user : list) {
            if (TextUtils.equals(user, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Either button first records the current time under the same preference key. The open button
     * then goes straight to the request. The close button shows the settings dialog instead, so
     * the caller always hears back through onRefuse or onEnd unless a dialog is left open.
     */
    public static void showPermissionDialog(final Activity activity, final PermissionCallback callback) {
        final PermissionOpenDialog dialog = new PermissionOpenDialog(activity);
        dialog.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putLong(activity, "permissionopen_key_61021", System.currentTimeMillis());
                dialog.cancel();
                requestWithCallback(activity, callback);
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putLong(activity, "permissionopen_key_61021", System.currentTimeMillis());
                dialog.cancel();
                showSettingsDialog(activity, callback);
            }
        });
        dialog.show();
    }

    /**
     * A second chance after the first dialog is closed: open still runs the request, and close
     * ends the flow with onEnd and no request.
     */
    private static void showSettingsDialog(final Activity activity, final PermissionCallback callback) {
        final PermissionRefuseDialog dialog = new PermissionRefuseDialog(activity);
        dialog.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                requestWithCallback(activity, callback);
            }
        });

        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (callback != null) callback.onEnd();
            }
        });
        dialog.show();
    }

    /**
     * Forwards listener results to the caller's PermissionCallback and ignores a null callback.
     */
    private static void requestWithCallback(final Activity activity, final PermissionCallback callback) {
        requestPermissions(activity, new PermissionResultListener() {
            @Override
            public void onRefuse() {
                if (callback != null) callback.onRefuse();
            }

            @Override
            public void onEnd() {
                if (callback != null) callback.onEnd();
            }
        });
    }

    private static boolean dialogShown = false;

    public static String[] getDeniedPermissions(Activity activity) {
        // Below API 23 there is nothing to ask at runtime, so an empty array comes back.
        // Otherwise, if only READ_PHONE_STATE is missing, the result is the one-element array
        // holding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            for (String permission : storagePhonePermissions) {
                if (!PermissionChecker.hasPermissions(activity, permission)) permissions.add(permission);
            }
            String[] result = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (!TextUtils.isEmpty(permission)) {
                    result[i] = permission;
                }
            }
            permissions.clear();
            return result;
        }
        return new String[0];
    }

    public static boolean hasStoragePermissions(Context context) {
        // From API 29 only the two storage entries count. Below that, phone state must also be
        // granted, so the same grants can pass on 29 and fail on 28.
        if (Build.VERSION.SDK_INT >= 29) {
            return PermissionChecker.hasPermissions(context, storagePermissions);
        }
        return PermissionChecker.hasPermissions(context, storagePhonePermissions);
    }

    public static void requestPermissions(final Activity activity, final PermissionResultListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With nothing missing, or below API 23, the listener gets onEnd at once and no
            // request is made.
            String[] permissions = getDeniedPermissions(activity);
            if (permissions.length > 0) {
                PermissionChecker.with(activity).runtime().permission(permissions).onGranted(new ResultCallback<List<String>>() {
                    @Override
                    public void onResult(List<String> strings) {
                        // The granted path checks again: on API 28, for example, with storage
                        // granted but phone state still missing, the listener gets onRefuse rather
                        // than onEnd.
                        if (hasStoragePermissions(activity)) {
                            if (listener != null) listener.onEnd();
                        } else {
                            if (listener != null) listener.onRefuse();
                        }
                    }
                }).onDenied(new ResultCallback<List<String>>() {
                    @Override
                    public void onResult(List<String> strings) {
                        // A denial is reported as onEnd, not onRefuse, so onRefuse comes only from
                        // the granted path.
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                }).start();

            } else {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        } else {
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    public static boolean hasPermission(Context context, String permission, boolean once) {
        // Wraps the single name in a one-element array and delegates.
        return hasPermissions(context, new String[]{permission}, once);
    }

    public static boolean hasPermissions(Context context, String[] permissions, boolean once) {
        return PermissionChecker.hasPermissions(context, permissions);
    }

    public static boolean requestCameraPermission(Context context, Runnable deniedRunnable, Runnable confirmRunnable) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        // Always uses the fixed key "rational_real_key", so every camera request shares one
        // rationale cache entry. The result is whatever requestWithRationale returns.
        if (PermissionUtils.requestWithRationale("rational_real_key", context, permissions, "用于实名认证。", deniedRunnable, confirmRunnable)) {
            return true;
        }
        return false;
    }

    /**
     * onEnd closes the flow; onRefuse is sent when the request finished but the storage check
     * still fails.
     */
    public interface PermissionResultListener {
        //结束
        void onEnd();

        //被拒绝
        void onRefuse();
    }
}
