/*
 * Holds one host name's HttpDns answer as plain state. The addresses are kept as strings and as
 * InetAddress objects, each set through its own setter, and nothing here derives one list from the
 * other or checks that they match.
 */
package com.zaltatro.framework.http.utils;

import java.net.InetAddress;
import java.util.List;

/**
 * 一个主机名经 HttpDns 解析得到的地址
 */
public class HttpDnsEntity {
    private String hostName;
    private List<String> ips;
    private List<InetAddress> inetAddressList;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public List<InetAddress> getInetAddressList() {
        return inetAddressList;
    }

    public void setInetAddressList(List<InetAddress> inetAddressList) {
        this.inetAddressList = inetAddressList;
    }
}
