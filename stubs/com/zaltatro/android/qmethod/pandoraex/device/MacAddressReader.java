// Stands in for the privacy-monitor library (qmethod pandoraex): its network-interface wrapper.
package com.zaltatro.android.qmethod.pandoraex.device;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressReader {
    public static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        return NetworkInterface.getNetworkInterfaces();
    }
}
