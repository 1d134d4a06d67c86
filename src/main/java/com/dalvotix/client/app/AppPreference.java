/*
 * Process-wide store of boolean flags that default to false. getInstance creates the single
 * instance lazily from the application context, using double-checked locking on the volatile field
 * so other threads never see a half-built object. Every accessor then reads and writes through
 * that same instance.
 */
package com.dalvotix.client.app;

import android.content.Context;

import com.zaltatro.framework.component.preference.PreferenceOpenHelper;
import com.dalvotix.client.MyApplication;

public class AppPreference extends PreferenceOpenHelper {
    private static volatile AppPreference instance = null;

    private AppPreference(Context context, String tablename) {
        super(context, tablename);
    }

    public static AppPreference getInstance() {
        if (instance == null) {
            synchronized (AppPreference.class) {
                if (instance == null) {
                    Context context = MyApplication.getContext();
                    // The package name and suffix are joined with no separator, so package
                    // com.dalvotix.client gives the table "com.dalvotix.clientappPref".
                    String mTablename = context.getPackageName() + "appPref";
                    instance = new AppPreference(context, mTablename);
                }
            }
        }
        return instance;
    }

    public void setNetworkAlert(boolean networkAlert) {
        instance.putBoolean("network_alert", networkAlert);
    }

    public void setFlag(String key, boolean flag) {
        instance.putBoolean(key, flag);
    }

    public boolean isNetworkAlert() {
        return instance.getBoolean("network_alert", false);
    }

    public boolean isNetworkDownloadAlert() {
        return instance.getBoolean("network_download_alert", false);
    }

    public void setNetworkDownloadAlert(boolean flag) {
        instance.putBoolean("network_download_alert", flag);
    }

    public boolean getFlag(String key) {
        return instance.getBoolean(key, false);
    }
}
