/*
 * Reads an integer from an application's manifest meta-data and logs the value read.
 */
package com.bravenor.kugouthirdpartlogin.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltatro.framework.component.debug.KGLog;

public class MetaDataUtils {
    public static int getMetaDataInt(Context context, String packageName, String key) {
        // Stays 0 when the package is not found, has no meta-data, or lacks the key, because
        // Bundle.getInt defaults to 0; a stored 0 therefore looks the same as a missing one.
        int intKey = 0;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                intKey = metaData.getInt(key);
            }
            KGLog.d("metaDataValue=" + intKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return intKey;
    }
}
