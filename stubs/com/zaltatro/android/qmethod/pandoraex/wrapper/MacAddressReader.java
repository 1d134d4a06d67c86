// Stands in for the privacy-monitor library (qmethod pandoraex): its network-info wrapper.
package com.zaltatro.android.qmethod.pandoraex.wrapper;

import android.net.NetworkInfo;

public class MacAddressReader {
    public static int getNetworkType(NetworkInfo info) {
        return info.getType();
    }
}
