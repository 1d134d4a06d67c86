/*
 * Works out which of the storage and phone-state runtime permissions are still missing, asks for
 * them through PermissionChecker, and reports the outcome through PermissionResultListener or
 * PermissionCallback. The dialog flow is showRationaleDialog, then requestWithFallback on confirm
 * or showSettingsDialog on close, and that second dialog either retries the request or ends with
 * onEnd. Below Android M every request method reports granted without asking, because permissions
 * are granted at install time there. The Activity path decides the outcome by rechecking
 * permissions after a denial, while the Fragment path passes the library's verdict straight
 * through. getPermissionLabel separately maps a permission string to a display label.
 */
package com.dalvotix.client.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.PermissionChecker;
import com.dalvotix.client.dialog.PermissionOpenDialog;
import com.dalvotix.client.dialog.PermissionRefuseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 */

public class PermissionManager {
    private static boolean sPrompted = false;
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * hasStoragePermissions checks this set, so the Activity denial path reports granted only when
     * the phone-state permission is held as well as storage.
     */
    public static final String[] STORAGE_PHONE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};


    /**
     * Groups are tested in a fixed order and the first group whose array holds the exact string
     * wins, so a string listed under both STORAGE and CAMERA gets the storage label. A null, empty
     * or unmatched permission keeps the default "相关".
     */
    public static String getPermissionLabel(String permission) {
        String label = "相关";
        if (!TextUtils.isEmpty(permission)) {
            if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.STORAGE)) {
                label = "存储";
            } else if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.CAMERA)) {
                label = "相机";
            } else if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.CONTACTS)) {
                label = "读取联系人";
            } else if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.LOCATION)) {
                label = "位置";
            } else if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.PHONE)) {
                label = "手机";
            } else if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.MICROPHONE)) {
                label = "录音";
            } else if (containsPermission(permission, com.dalvotix.client.permissions.PermissionNames.SMS)) {
                label = "短信";
            }
        }
        return label;
    }

    /**
     * Linear scan using TextUtils.equals, which tolerates null elements, and it stops at the first
     * match. An empty array returns false, and a null array throws on the for-each.
     */
    private static boolean containsPermission(String target, String[] candidates) {
        boolean contains = false;
        for (String candidate : candidates) {
            if (TextUtils.equals(candidate, target)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 展示解释弹窗：确认后申请权限，取消后展示设置弹窗
     */
    public static void showRationaleDialog(final Activity activity, final PermissionCallback callback) {
        // Confirm goes to requestWithFallback. Close goes to a second dialog, so the user gets one
        // more chance before the flow ends.
        final PermissionOpenDialog dialog = new PermissionOpenDialog(activity);
        dialog.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog before the request starts so it does not stay open over the
                // permission prompt.
                dialog.cancel();
                requestWithFallback(activity, callback);
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                showSettingsDialog(activity, callback);
            }
        });
        dialog.show();
    }

    /**
     * Open retries the same request. Close ends with onEnd, the same callback a grant produces, so
     * onEnd alone does not tell the caller whether access was granted.
     */
    private static void showSettingsDialog(final Activity activity, final PermissionCallback callback) {
        final PermissionRefuseDialog dialog = new PermissionRefuseDialog(activity);
        dialog.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                requestWithFallback(activity, callback);
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // A null callback is allowed, and then closing simply dismisses the dialog.
                if (callback != null) {
                    callback.onEnd();
                }
            }
        });
        dialog.show();
    }

    /**
     * Adapts the listener to the callback: granted maps to onEnd and refused maps to onRefuse.
     * With a null callback the result is dropped.
     */
    private static void requestWithFallback(Activity activity, final PermissionCallback callback) {
        requestPermissions(activity, new PermissionResultListener() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onRefused() {
                if (callback != null) {
                    callback.onRefuse();
                }
            }
        });
    }


    /**
     * Checks read storage, then write storage, then phone state, and keeps only those not held.
     * For example, if only phone state is missing, the result is a one-element array. Below M it
     * returns an empty array, so callers never request there.
     */
    public static String[] getMissingPermissions(Activity activity) {
        String[] storePermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<>();
            if (!PermissionChecker.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!PermissionChecker.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!PermissionChecker.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE)) {
                missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // The array is sized from the list and filled by index, so order matches the checks
            // above.
            storePermissions = new String[missingPermissions.size()];
            for (int i = 0; i < missingPermissions.size(); ++i) {
                String permission = missingPermissions.get(i);
                if (!TextUtils.isEmpty(permission)) {
                    storePermissions[i] = permission;
                }
            }
            missingPermissions.clear();
        } else {
            storePermissions = new String[]{};
        }
        return storePermissions;
    }

    /**
     * 判断是否有 存储和读取手机状态权限
     */
    public static boolean hasStoragePermissions(Context context) {
        // Passes all three entries of STORAGE_PHONE_PERMISSIONS, phone state included, to
        // PermissionChecker.
        return PermissionChecker.hasPermissions(context, STORAGE_PHONE_PERMISSIONS);
    }

    /**
     * Each request method in this class reports through one of these two methods.
     */
    public interface PermissionResultListener {
        void onGranted();

        void onRefused();
    }

    // 检查权限，然后根据需要请求权限
    public static void requestPermissions(final Activity activity, final PermissionResultListener listener) {

        // Below M nothing is requested and the listener hears onGranted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions not yet held are requested. If none are missing, onGranted fires
            // immediately without starting PermissionChecker.
            String[] permissions = getMissingPermissions(activity);
            if (permissions.length > 0) {
                PermissionChecker.with(activity).runtime()
                        .permission(permissions)
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // A denial does not go straight to onRefused. The outcome is
                                // decided by rechecking the full storage-and-phone set.
                                handleResult(data);
                            }

                            public void handleResult(List<String> permissions) {
                                // onGranted is reported if the recheck finds all of
                                // STORAGE_PHONE_PERMISSIONS held, and onRefused otherwise.
                                if (hasStoragePermissions(activity)) {
                                    if (listener != null) {
                                        listener.onGranted();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onRefused();
                                    }
                                }
                            }
                        }).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handleResult(data);
                    }

                    public void handleResult(List<String> permissions) {
                        // A grant from the library is reported without any recheck.
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                }).start();

            } else {
                if (listener != null) {
                    listener.onGranted();
                }
            }
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }

    }

    /**
     * fragment 中调用
     */
    public static void requestPermissionsFromFragment(Fragment fragment, String[] permissions, final PermissionResultListener listener) {
        // Unlike requestPermissions, the given array is requested as is, with no filtering against
        // what is already held. A denial goes straight to onRefused, and an empty array reports
        // onGranted without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null array throws here on M and above.
            if (permissions.length > 0) {
                PermissionChecker.with(fragment).runtime()
                        .permission(permissions)
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                handleResult(data);
                            }

                            public void handleResult(List<String> permissions) {
                                if (listener != null) {
                                    listener.onRefused();
                                }
                            }
                        }).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handleResult(data);
                    }

                    public void handleResult(List<String> permissions) {
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                }).start();

            } else {
                if (listener != null) {
                    listener.onGranted();
                }
            }
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }

    }

    /**
     * fragment 中调用，未授权时发起申请
     *
     * @return true:已授权
     */
    public static boolean checkOrRequestPermissions(Fragment target, PermissionResultListener listener, String... permissions) {
        // Returns true and starts nothing when everything is already held. Otherwise it starts the
        // Fragment request and returns false, and the real outcome arrives later through the
        // listener. For example, with CAMERA missing it returns false and then calls onGranted or
        // onRefused.
        boolean granted = true;
        if (!PermissionChecker.hasPermissions(target.getActivity(), permissions)) {
            requestPermissionsFromFragment(target, permissions, listener);
            granted = false;
        }
        return granted;
    }

    /**
     * 判断权限是否申请
     *
     * @param permission 权限的描述
     * @return true:已申请权限，false:未申请权限
     */
    public static boolean hasPermission(Context context, String permission, boolean anyAll) {
        // Wraps the single permission in a one-element array and delegates, so both methods share
        // one check.
        return arePermissionsGranted(context, new String[]{permission}, anyAll);
    }

    /**
     * 判断权限集合
     *
     * @param permissions 权限的字符串描述
     * @return true:已申请权限，false:未申请权限
     */
    public static boolean arePermissionsGranted(Context context, String[] permissions, boolean anyAll) {
        // Delegates the whole array to PermissionChecker.hasPermissions.
        return PermissionChecker.hasPermissions(context, permissions);
    }

}
