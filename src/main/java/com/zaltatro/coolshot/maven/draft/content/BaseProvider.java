/*
 * Base ContentProvider that reads its own manifest entry to learn its authority and an optional
 * "config_name" meta-data value. It then hands both out with caller-supplied fallbacks. Until
 * loadProviderInfo has run successfully, nameOrDefault and authorityOrDefault return the defaults
 * they are given.
 */
package com.zaltatro.coolshot.maven.draft.content;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.util.Log;

public abstract class BaseProvider extends ContentProvider {
    private String configName;
    private String authority;

    /**
     * Looks up the entry for the concrete subclass through PackageManager. If the entry is not
     * found, the exception is printed and both fields keep their earlier values.
     */
    protected void loadProviderInfo(Context context) {
        try {
            ComponentName cn = new ComponentName(context, getClass());
            ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(cn, PackageManager.GET_META_DATA| PackageManager.GET_SHARED_LIBRARY_FILES);
            authority = providerInfo.authority;
            Bundle metaData = providerInfo.metaData;
            if (metaData != null) {
                // Passing the current configName as the fallback keeps it unchanged when the key
                // is absent.
                configName = metaData.getString("config_name", configName);
            }
            Log.d("ProviderDebug", "Name >>>> " + configName + " authority >>>>>> " + authority + " version >>>>> " + "1");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String nameOrDefault(String defaultName) {
        return configName != null ? configName : defaultName;
    }

    public String authorityOrDefault(String defaultAuthority) {
        return authority != null ? authority : defaultAuthority;
    }
}
