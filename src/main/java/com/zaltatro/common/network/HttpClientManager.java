/*
 * Lazily created, process-wide holder of two OkHttp hooks. One is a Dns that resolves through
 * HostAddressSorter so IPv6 and IPv4 addresses alternate. The other is an EventListener whose
 * overrides only call the base methods. NetEventListener.withDelegate fetches this listener
 * through getInstance and forwards events to it after its own handling.
 */
package com.zaltatro.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

public class HttpClientManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    static volatile HttpClientManager instance;

    /**
     * The field is public and not final, so reassigning it changes what getDnsLookup returns to
     * any later caller.
     */
    public Dns dnsLookup = new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            return HostAddressSorter.sortAddresses(hostname);
        }
    };

    /**
     * Every override only calls the matching EventListener method. Those base methods are empty in
     * OkHttp, so this listener has no effect on events it receives.
     */
    public EventListener eventListener = new EventListener() {
        @Override
        public void secureConnectStart(Call call) {
            super.secureConnectStart(call);
        }

        @Override
        public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
            super.secureConnectEnd(call, handshake);
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            super.connectionAcquired(call, connection);
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            super.connectionReleased(call, connection);
        }

        @Override
        public void requestHeadersStart(Call call) {
            super.requestHeadersStart(call);
        }

        @Override
        public void callStart(Call call) {
            super.callStart(call);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
        }
    };

    public Dns getDnsLookup() {
        return dnsLookup;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }
}
