/*
 * Runs rationale-backed permission requests with a 500 ms throttle, plus permission arrays and
 * helper checks. Loading the class registers a record checker that stores one boolean per
 * permission and key in AppPreference. requestWithRationale builds a Chinese title from permission
 * labels and calls showPermissionDialog. That method builds a PermissionDialogTask and runs the
 * library request with it as the rationale. The outcome goes to the caller's Runnables.
 * lastRequestTime is shared by the throttle and by the refusal path, which opens
 * PermissionsDeniedDialog only when a refusal comes back within 500 ms of the request.
 */
package com.dalvotix.client.permissions;

import android.Manifest;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.ResultCallback;
import com.zaltatro.common.permission.store.RationaleHelper;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.PermissionsDeniedDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    static {
        // Runs on first use of the class, so the checker is installed before any request made
        // through it.
        registerPreferenceChecker();
    }

    public static final String[] storagePhonePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] recordPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 记录权限弹窗时间
     */
    private static long lastRequestTime = 0L;

    /**
     * A recorded flag never goes back to false here; a null permissions array records nothing.
     */
    private static void registerPreferenceChecker() {
        RationaleHelper.getInstance().setRecordChecker(new RationaleHelper.RecordChecker() {
            @Override
            public void record(String[] permissions, String key) {
                if (permissions != null) {
                    for (String permission : permissions) {
                        String k = buildKey(permission, key);
                        AppPreference.getInstance().putBoolean(k, true);
                    }
                }
            }

            @Override
            public boolean isRecorded(String permission, String key) {
                String k = buildKey(permission, key);
                return AppPreference.getInstance().getBoolean(k, false);
            }
        });
    }

    private static String buildKey(String permission, String key) {
        // For example, CAMERA with key "rational_real_key" is stored as
        // "android.permission.CAMERA#rational_real_key".
        return permission + "#" + key;
    }

    /**
     * 设备信息权限判断
     */
    public static boolean hasPhoneStatePermission() {
        // Uses the application context, so it can be called without an Activity.
        return PermissionChecker.hasPermissions(BaseApplication.getBaseContext(), Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 弹窗申请权限
     */
    public static boolean requestWithRationale(String key, Context context, ArrayList<String> permissions, String tipContent, Runnable confirmRunnable, Runnable deniedRunnable) {
        // For [CAMERA] the labels give "相机、". The prefix makes "允许使用您的相机、". Trimming the last char
        // and appending "权限？" gives "允许使用您的相机权限？".
        StringBuilder message = new StringBuilder();

        ArrayList<String> permissions1 = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            appendPermissionLabel(message, permission);
            permissions1.add(permission);
        }
        // An empty input list shows no dialog and runs neither Runnable.
        if (!permissions1.isEmpty()) {
            message.insert(0, "允许使用您的");
            if (message.length() > 0) {
                // Removes the trailing "、" separator that appendPermissionLabel adds after each
                // label.
                message.delete(message.length() - 1, message.length());
            }
            message.append("权限？");
            showPermissionDialog(key, context, permissions1, message, tipContent, deniedRunnable, confirmRunnable, true);
        }
        // Always returns false. The outcome arrives only through confirmRunnable or
        // deniedRunnable.
        return false;
    }

    /**
     * 展示权限弹窗
     */
    public static void showPermissionDialog(String key, final Context context, final ArrayList<String> permissions, StringBuilder title, String desc, final Runnable deniedRunnable, final Runnable confirmRunnable, final boolean cancelable) {
        long currentTime = SystemClock.elapsedRealtime();
        // A second call within 500 ms of the last one is dropped silently, with no dialog and
        // neither Runnable run.
        if (currentTime - lastRequestTime < 500) {
            return;
        }
        String[] permissionsDef = new String[permissions.size()];
        permissions.toArray(permissionsDef);
        // The key passed in becomes the task's custom key, so the cache key does not depend on the
        // title text.
        final PermissionDialogTask task = new PermissionDialogTask.Builder(key)
                .setCancelable(cancelable)
                .setCallback(new PermissionDialogTask.TaskCallback() {
                    @Override
                    public void callback() {
                        //回调
                    }
                })
                .setContent(permissions)
                .setTitle(title.toString())
                .setMessage(desc)
                .build();
        // This timestamp serves both the throttle above and the 500 ms check in onRefused.
        lastRequestTime = SystemClock.elapsedRealtime();
        // Both outcomes run the caller's Runnable first and then dismissDialog, which also cancels
        // the rationale dialog if its 500 ms delay has not yet passed.
        PermissionChecker.with(context).runtime().permission(permissionsDef).rationale(task).onGranted(new ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> strings) {
                if (confirmRunnable != null) {
                    confirmRunnable.run();
                }
                task.dismissDialog();
            }
        }).onRefused(new Rationale<List<String>>() {

            @Override
            public void onRefused(String s, List<String> strings) {
                if (deniedRunnable != null) {
                    deniedRunnable.run();
                }
                task.dismissDialog();
                // 回调距发起请求不足500ms时弹出提示
                if (cancelable && SystemClock.elapsedRealtime() - lastRequestTime < 500) {
                    new PermissionsDeniedDialog(context, permissions).show();
                }
            }

        }).start();
    }

    public static void appendPermissionLabel(StringBuilder message, String permission) {
        // Each label ends with the "、" separator. A repeated non-storage permission is labelled
        // twice.
        if (!TextUtils.isEmpty(permission)) {
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    // Read and write storage share one label, and the indexOf check keeps it to
                    // one copy: [READ, WRITE] gives "手机存储、" once.
                    if (message.indexOf("手机存储") < 0) {
                        message.append("手机存储、");
                    }
                    break;
                case Manifest.permission.READ_CONTACTS:
                    message.append("通讯录、");
                    break;
                case Manifest.permission.CAMERA:
                    message.append("相机、");
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    message.append("麦克风、");
                    break;
                // Any other permission, such as location, adds no label at all.
                default:
                    break;
            }
        }
    }

}
