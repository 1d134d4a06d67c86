// Stands in for the data-collection (analytics) SDK's context holder: the SDK is not initialised here, so it has no context.
package com.zaltatro.datacollect.base;

import android.content.Context;

public final class ContextProvider {

    private ContextProvider() {
    }

    public static Context getContext() {
        return null;
    }
}
