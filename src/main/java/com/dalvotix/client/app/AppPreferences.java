/*
 * Keeps app-wide boolean flags in one lazily created preference store named after the package name
 * plus "appPref". Every accessor goes through the shared instance, and unset keys read as false.
 */
package com.dalvotix.client.app;

import android.content.Context;

import com.zaltatro.framework.component.preference.PreferenceOpenHelper;
import com.dalvotix.client.MyApplication;

public class AppPreferences extends PreferenceOpenHelper {

	/**
	 * volatile lets the double-checked locking below publish a fully constructed instance to other
	 * threads.
	 */
	private volatile static AppPreferences instance = null;

	private AppPreferences(Context context, String name) {
		super(context, name);
	}

	public static AppPreferences getInstance() {
		if (instance == null) {
			synchronized (AppPreferences.class) {
				if (instance == null) {
					Context context = MyApplication.getContext();
					// No separator is added, so for a package "a.b" the store name is
					// "a.bappPref".
					String pb = context.getPackageName() + "appPref";
					instance = new AppPreferences(context, pb);
				}
			}
		}
		return instance;
	}

	public void setNetworkAlert(boolean newworkAlert) {
		instance.putBoolean("network_alert", newworkAlert);
	}

	public void setBoolean(String key, boolean value) {
		instance.putBoolean(key, value);
	}

	public boolean isNetworkAlert() {
		return instance.getBoolean("network_alert", false);
	}

	public boolean isNetworkDownloadAlert() {
		return instance.getBoolean("network_download_alert", false);
	}

	public void setNetworkDownloadAlert(boolean newworkAlert) {
		instance.putBoolean("network_download_alert", newworkAlert);
	}

	/**
	 * Works for any key, including the two alert keys above.
	 */
	public boolean readBoolean(String key) {
		return instance.getBoolean(key, false);
	}
}
