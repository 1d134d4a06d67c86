package com.dalvotix.client.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import server.ApiServer;

/**
 * The host's part that a device has from its start: the certificates it trusts. The JVM reads its
 * trust settings (javax.net.ssl.trustStore) the first time anything opens a TLS connection and
 * keeps what it read in its default TLS context; a test that opens one before the server
 * stand-in's start would leave every later https request of the JVM untrusted. Before each test's
 * application is made, this points the trust settings at the stand-in's certificate, as
 * ApiServer.start() does. Registered in META-INF/services.
 */
public class HostTrustStore implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            ApiServer.trustStore();
        } catch (Exception e) {
            throw new IllegalStateException("the server stand-in's trust store", e);
        }
    }
}
