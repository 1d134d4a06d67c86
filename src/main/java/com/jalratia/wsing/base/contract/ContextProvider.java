/*
 * Gives callers a Context and a way to start activities from it.
 */
package com.jalratia.wsing.base.contract;

import android.content.Context;
import android.content.Intent;

public interface ContextProvider {
    void startActivity(Intent intent);
    Context getContext();
}
