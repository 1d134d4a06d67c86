/*
 * Two static entry points each store a one-shot listener in a static field, then start this
 * activity with an operation code. onCreate then either calls requestPermissions or opens the app
 * details settings page and waits for its result. When the system answers, or the step cannot run,
 * the matching done method takes the listener out of its field, clears the field, calls the
 * listener and finishes. The listener must be stored before startActivity, because onCreate checks
 * it.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Invisible activity that shows the system permission prompt, or opens the app's settings page,
 * and tells the waiting request when it is done.
 */
public class PermissionActivity extends Activity {

    private static final String KEY_INPUT_OPERATION = "KEY_INPUT_OPERATION";
    private static final String KEY_INPUT_PERMISSIONS = "KEY_INPUT_PERMISSIONS";
    private static final int OPERATION_REQUEST_PERMISSION = 1;
    private static final int OPERATION_PERMISSION_SETTING = 2;
    /**
     * The same code serves both the permission request and the settings result; the result
     * handlers do not read it.
     */
    private static final int REQUEST_CODE = 0x1f;

    /** Told when the prompt has been answered. */
    public interface RequestListener {
        void postDelayedCheck();
    }

    /** Told when the user comes back from the settings page. */
    public interface PermissionCallback {
        void onComplete();
    }

    /**
     * Kept in static fields because the system creates the activity and objects cannot travel in
     * the Intent; each one is cleared once used.
     */
    private static RequestListener sRequestListener;
    private static PermissionCallback sPermissionCallback;

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionConfig.getPermissionActivity());
        intent.putExtra(KEY_INPUT_OPERATION, OPERATION_REQUEST_PERMISSION);
        intent.putExtra(KEY_INPUT_PERMISSIONS, permissions);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void permissionSetting(Context context, PermissionCallback callback) {
        sPermissionCallback = callback;
        Intent intent = new Intent(context, PermissionConfig.getPermissionActivity());
        intent.putExtra(KEY_INPUT_OPERATION, OPERATION_PERMISSION_SETTING);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An intent without an operation gives 0, which matches neither branch, so the activity
        // just finishes.
        int operation = intent.getIntExtra(KEY_INPUT_OPERATION, 0);
        if (operation == OPERATION_REQUEST_PERMISSION) {
            String[] permissions = intent.getStringArrayExtra(KEY_INPUT_PERMISSIONS);
            // Below Android 6 there is no runtime prompt, so the request is reported done at once.
            // The listener then checks again which permissions are held.
            if (permissions != null && permissions.length > 0 && sRequestListener != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                onRequestDone();
            }
        } else if (operation == OPERATION_PERMISSION_SETTING) {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settings.setData(Uri.fromParts("package", getPackageName(), null));
            try {
                // If no activity can handle the settings intent, the callback still runs, so the
                // caller is not left waiting.
                startActivityForResult(settings, REQUEST_CODE);
            } catch (Exception e) {
                onSettingDone();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read here; the listener checks the permissions again itself.
        onRequestDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onSettingDone();
    }

    private void onRequestDone() {
        // The field is cleared before the call, so a listener that starts a new request can store
        // its own listener without having it wiped afterwards.
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        if (listener != null) {
            listener.postDelayedCheck();
        }
        finish();
    }

    private void onSettingDone() {
        PermissionCallback callback = sPermissionCallback;
        sPermissionCallback = null;
        if (callback != null) {
            callback.onComplete();
        }
        finish();
    }
}
