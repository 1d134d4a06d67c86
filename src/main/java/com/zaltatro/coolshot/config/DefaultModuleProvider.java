package com.zaltatro.coolshot.config;

import android.app.Activity;
import android.arch.lifecycle.LifecycleObserver;
import android.support.v4.app.Fragment;

/**
 * The provider used until the host app passes its own to AppContext.init: it supplies no
 * analytics, dialog, lifecycle or share handler.
 */
public class DefaultModuleProvider implements ModuleProvider {

    @Override
    public AnalyticsHandler getAnalyticsHandler() {
        return null;
    }

    @Override
    public DialogHandler getDialogHandler() {
        return null;
    }

    @Override
    public LifecycleObserver getLifecycle(Fragment fragment) {
        return null;
    }

    @Override
    public LifecycleObserver getLifecycle(Activity activity) {
        return null;
    }

    @Override
    public MixHandler getShareHandler() {
        return null;
    }
}
