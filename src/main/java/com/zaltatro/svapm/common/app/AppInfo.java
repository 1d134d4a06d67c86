package com.zaltatro.svapm.common.app;

import android.content.Context;

import com.zaltatro.SvEnvInnerManager;

/**
 * The application the statistics are reported for.
 */
public class AppInfo {
    public static Context getContext() {
        return SvEnvInnerManager.getInstance().getContext();
    }
}
