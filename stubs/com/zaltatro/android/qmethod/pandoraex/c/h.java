// Stands in for the privacy-monitor library (qmethod pandoraex): its network-info wrapper, which gives the network type.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.net.NetworkInfo;

public class h {
    public static int a(NetworkInfo info) {
        return info.getType();
    }
}
