/*
 * Singleton OkHttp EventListener that passes seven events to two listeners: dns start and end,
 * connect start, end and failure, connection acquired, and call failed. Each event goes first to
 * an inner proxyListener and then to an optional delegate. The inner listener writes the socket's
 * host address into NetIpRecorder.connectedIp when a connect ends or fails, and the route's
 * address into acquiredIp when a connection is acquired. For HostProxy connections it also
 * resolves and stores the real host in ProxyHostManager at connect start, then clears
 * ProxyHostManager after the connect ends or fails. Events this class does not override get only
 * the empty base behaviour and reach neither listener.
 */
package com.zaltatro.common.network;

import android.util.Pair;

import com.zaltatro.common.network.proxy.HostProxy;
import com.zaltatro.common.network.proxy.ProxyHostManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * Forwards events to the built-in proxy listener and to the shared delegate listener.
 */
public final class NetEventListener extends EventListener {

    /**
     * Stays null until withDelegate is called; each forwarding method checks for null before using
     * it.
     */
    private EventListener delegate;

    private EventListener proxyListener =
            new EventListener() {

                @Override
                public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                    super.connectStart(call, inetSocketAddress, proxy);
                    // Only connections routed through a HostProxy take this path. The real host is
                    // looked up for the host and proxy host pair, and a null result leaves
                    // ProxyHostManager unchanged.
                    if (proxy instanceof HostProxy) {
                        HostProxy hostProxy = (HostProxy) proxy;
                        Pair<String, String> realHost =
                                ProxyHostManager.getInstance().getRealHost(hostProxy.getHost(),
                                        hostProxy.getProxyHost());
                        if (realHost != null) {
                            ProxyHostManager.getInstance().setRealHost(realHost.first, realHost.second);
                        }
                    }
                }

                @Override
                public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol route, IOException ioe) {
                    // On failure the same connectedIp field is written as on success, so it holds
                    // the last attempted address either way.
                    if (inetSocketAddress != null) {
                        InetAddress addr = inetSocketAddress.getAddress();
                        if (addr != null) {
                            NetIpRecorder.connectedIp.set(addr.getHostAddress());
                        }
                    }
                    // Runs whether or not an address was recorded, so the real host stored in
                    // connectStart does not outlive this attempt.
                    ProxyHostManager.getInstance().clear();
                }

                @Override
                public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                    if (inetSocketAddress != null) {
                        InetAddress addr = inetSocketAddress.getAddress();
                        if (addr != null) {
                            NetIpRecorder.connectedIp.set(addr.getHostAddress());
                        }
                    }
                    ProxyHostManager.getInstance().clear();
                }

                @Override
                public void connectionAcquired(Call call, Connection connection) {
                    super.connectionAcquired(call, connection);
                    // Each link is checked because any of them can be null, and
                    // InetSocketAddress.getAddress returns null for an unresolved address.
                    if (connection != null && connection.route() != null && connection.route().socketAddress() != null) {
                        InetAddress addr = connection.route().socketAddress().getAddress();
                        if (addr != null) {
                            NetIpRecorder.acquiredIp.set(addr.getHostAddress());
                        }
                    }
                }
            };

    private NetEventListener() {
    }

    private static class SingletonHolder {
        static final NetEventListener INSTANCE = new NetEventListener();
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees a single instance without explicit locking.
     */
    public static NetEventListener getInstance() {
        return NetEventListener.SingletonHolder.INSTANCE;
    }

    /**
     * Mutates the shared singleton and returns it, so after one call every getInstance user
     * forwards to HttpClientManager's listener. Calling it again re-reads that listener.
     */
    public NetEventListener withDelegate() {
        delegate = HttpClientManager.getInstance().getEventListener();
        return this;
    }

    /**
     * The order is base method, then proxyListener, then delegate; the delegate therefore sees an
     * event only after the IP and proxy bookkeeping has run. The other overrides follow the same
     * order.
     */
    @Override
    public void dnsStart(Call call, String s) {
        super.dnsStart(call, s);
        if (proxyListener != null) {
            proxyListener.dnsStart(call, s);
        }
        if (delegate != null) {
            delegate.dnsStart(call, s);
        }
    }

    @Override
    public void dnsEnd(Call call, String s, List<InetAddress> list) {
        super.dnsEnd(call, s, list);
        if (proxyListener != null) {
            proxyListener.dnsEnd(call, s, list);
        }
        if (delegate != null) {
            delegate.dnsEnd(call, s, list);
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        if (proxyListener != null) {
            proxyListener.connectionAcquired(call, connection);
        }
        if (delegate != null) {
            delegate.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (proxyListener != null) {
            proxyListener.connectStart(call, inetSocketAddress, proxy);
        }
        if (delegate != null) {
            delegate.connectStart(call, inetSocketAddress, proxy);
        }

    }

    @SuppressWarnings("nullable")
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable
            Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (proxyListener != null) {
            proxyListener.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
        if (delegate != null) {
            delegate.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    @SuppressWarnings("nullable")
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable
            Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        if (proxyListener != null) {
            proxyListener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
        if (delegate != null) {
            delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (proxyListener != null) {
            proxyListener.callFailed(call, ioe);
        }
        if (delegate != null) {
            delegate.callFailed(call, ioe);
        }
    }
}
