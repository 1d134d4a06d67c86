/*
 * Adapts a support-library Fragment to the permission target, passing context lookups,
 * result-returning launches and rationale queries to the fragment.
 */
package com.zaltatro.common.permission.target;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

public class FragmentTarget extends Target {

    private Fragment fragment;

    public FragmentTarget(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public void startActivity(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Below API 23 there are no runtime permissions to explain, so no rationale is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

}
