/*
 * The constructor checks three permissions and requests only the missing ones under one request
 * code. The activity has to pass its permission results to handleRequestResult for the callback to
 * hear the outcome. When nothing is missing, success is reported synchronously inside the
 * constructor, before the caller has the new instance.
 */
package com.zaltatro.coolshot.config;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the camera, microphone and storage permissions the recorder needs as soon as it is
 * made, and reports the outcome to its callback: success once all are granted, or the first
 * refused permission.
 */
public class PermissionManager {

    public interface PermissionCallback {
        void onPermissionApplySuccess();

        void onPermissionApplyFailure(String permission);
    }

    private static final int REQUEST_CODE = 0x6c73;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final PermissionCallback callback;
    /**
     * Holds the permissions actually requested; stays empty when none were missing.
     */
    private String[] requested = new String[0];

    public PermissionManager(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionApplySuccess();
        } else {
            requested = missing.toArray(new String[0]);
            ActivityCompat.requestPermissions(activity, requested, REQUEST_CODE);
        }
    }

    public void handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of other permission requests made by the same activity are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Empty result arrays count as a refusal of the first requested permission. If nothing was
        // requested, the loop below does nothing and success is reported.
        if ((permissions.length == 0 || grantResults.length == 0) && requested.length > 0) {
            callback.onPermissionApplyFailure(requested[0]);
            return;
        }
        // Stops at the first refused entry in result order, so at most one failure is reported and
        // success is not.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionApplyFailure(permissions[i]);
                return;
            }
        }
        callback.onPermissionApplySuccess();
    }
}
