package com.zaltatro.common.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts permission screens from any context (a service or the application adds NEW_TASK).
 */
public class ContextSource {

    private final Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void startActivity(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
