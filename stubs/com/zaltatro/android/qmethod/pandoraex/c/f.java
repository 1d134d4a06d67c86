// Stands in for the privacy-monitor library (qmethod pandoraex): its package-manager wrapper, which gives a package's launch intent.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.content.Intent;
import android.content.pm.PackageManager;

public class f {
    public static Intent a(PackageManager pm, String packageName) {
        return pm.getLaunchIntentForPackage(packageName);
    }
}
