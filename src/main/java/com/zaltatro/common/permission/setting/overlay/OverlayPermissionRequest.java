package com.zaltatro.common.permission.setting.overlay;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zaltatro.common.permission.source.ContextSource;

/**
 * Opens the system page where the user allows the app to draw over other apps.
 */
public class OverlayPermissionRequest {

    private final ContextSource source;

    public OverlayPermissionRequest(ContextSource source) {
        this.source = source;
    }

    /**
     * @param requestCode tells the caller's requests apart; the page is opened the same way for all.
     */
    public void request(int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + source.getContext().getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", source.getContext().getPackageName(), null));
        }
        try {
            source.startActivity(intent);
        } catch (Exception e) {
            source.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
