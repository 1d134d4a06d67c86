package com.zaltatro.common.permission.target;

import android.content.Context;
import android.content.Intent;

/**
 * The place a permission request runs from: it supplies the Context, starts activities and answers
 * rationale queries.
 */
public abstract class Target {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent, int requestCode);

    /**
     * Did the user rejected this permission.
     *
     * @param permission Permission.
     * @return return rationale this permission.
     */
    public abstract boolean shouldShowRationale(String permission);

}
