/*
 * Resolves a host name and reorders the results for the DNS hook in HttpClientManager, classifying
 * each address as IPv4 or IPv6 by its concrete class.
 */
package com.zaltatro.common.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HostAddressSorter {

    public static boolean isIpv4(InetAddress address) {
        return address instanceof Inet4Address;
    }

    public static boolean isIpv6(InetAddress address) {
        return address instanceof Inet6Address;
    }

    // IPv6 and IPv4 addresses alternate, starting with IPv6; leftover IPv4 addresses go last
    public static List<InetAddress> sortAddresses(String hostname) {
        List<InetAddress> allAddreses = new ArrayList<>();
        List<InetAddress> ipv6Addrs = new ArrayList<>();
        // A queue is used so that poll returns null once the IPv4 addresses run out, and drainTo
        // moves whatever is left.
        BlockingQueue<InetAddress> ipv4Addrs = new LinkedBlockingQueue<>();
        try {
            InetAddress[] addrs = InetAddress.getAllByName(hostname);
            for (InetAddress address : addrs) {
                if (isIpv4(address)) {
                    ipv4Addrs.add(address);
                } else if (isIpv6(address)) {
                    ipv6Addrs.add(address);
                }
            }

            // Example: resolving to IPv4 A, B, C and IPv6 X gives X, A, then the leftover B, C.
            // With no IPv6 addresses this loop does nothing, and all IPv4 addresses keep their
            // resolver order.
            for (InetAddress ipv6Addr : ipv6Addrs) {
                allAddreses.add(ipv6Addr);
                InetAddress ipv4Addr = ipv4Addrs.poll();
                if (ipv4Addr != null) {
                    allAddreses.add(ipv4Addr);
                }
            }

            if (ipv4Addrs.size() > 0) {
                ArrayList<InetAddress> ipv4RemainAddrs = new ArrayList<>();
                ipv4Addrs.drainTo(ipv4RemainAddrs);
                allAddreses.addAll(ipv4RemainAddrs);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return allAddreses;
    }
}
