/*
 * Base configuration for the network layer. Public static fields hold process-wide timeouts, the
 * retry count and the debug and netgate switches, while instance methods expose per-configuration
 * values. Subclasses must supply the HTTP client, retry policy, connection pool, server-time
 * offset, retry log, reset behaviour and the King proxy flag. Every other hook has a default that
 * returns null, false or zero, so a subclass that does not override it reports that feature as
 * absent or unset.
 */
package com.zaltatro.common.network;

import android.support.v4.util.Pair;

import com.zaltatro.common.network.log.RetryStaticsLog;
import com.zaltatro.common.network.netgate.AckHostConfigEntity;
import com.zaltatro.common.network.pool.PoolManager;
import com.zaltatro.common.network.proxy.ProxyHttpClient;
import com.zaltatro.common.network.retry.RetryPolicy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class AbsHttpVars {

    /**
     * SOURCE retention means the annotation is dropped at compile time and only marks values for
     * source-level tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkMode {
    }

    /**
     * These fields are static and not final, so reassigning one changes it for every subclass
     * instance at once. 10 * 1000 evaluates to 10000, the ack pair to 15000 and the netgate pair
     * to 20000.
     */
    public static int connectTimeout = 10 * 1000;
    public static int readTimeout = 10 * 1000;
    public static int ackConnectTimeout = 15 * 1000;
    public static int ackReadTimeout = 15 * 1000;

    public static int netgateConnectTimeout = 20 * 1000;
    public static int netgateReadTimeout = 20 * 1000;

    @Deprecated
    public String getVersion() {
        return version;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isNetgateEnabled() {
        return netgateEnabled;
    }

    public static boolean useNetgate = true;
    public static boolean debugMode = false;

    private String platform = "Phone";
    private String version = "201";

    private boolean useSsl = true;
    private boolean netgateEnabled = true;

    public static int retryCount = 1;

    public static boolean debug = false;

    /**
     * Returns null by default for any host and path; only an overriding subclass can supply a host
     * pair.
     */
    public Pair<String, String> getSpecialHost(String host, String path) {
        return null;
    }

    public abstract ProxyHttpClient getHttpClient(String useragent);

    public abstract void setServerTimeOffset(long timeDiff);

    public String getAckHostAddress(String host,
            List<AckHostConfigEntity.UrlHostEntity> ackHostList) {
        return null;
    }

    public abstract void setRetryStaticsLOG(RetryStaticsLog retryStaticsLOG);

    /**
     * Returns 0 by default and does not read the static retryCount, which starts at 1.
     */
    public int getMaxRetry() {
        return 0;
    }

    public boolean isUnicomHost(String host) {
        return false;
    }

    public boolean isDnsHost(String host) {
        return false;
    }

    public boolean isIpHost(String host) {
        return false;
    }

    public abstract void reset();

    public abstract boolean isKingProxyEnabled();

    public abstract RetryPolicy getRetryPolicy();

    public abstract PoolManager.ConnectionPool getConnectionPool();

    public boolean isNetworkReady() {
        return false;
    }

    public boolean isProtocolRetryEnabled() {
        return false;
    }

    public boolean isAckEnabled() {
        return false;
    }

    public boolean isInBgProcess() {
        return false;
    }

    public long getStartTimeMillis() {
        return 0;
    }

    public long getLastNetworkActiveMillies() {
        return 0;
    }

    public int getTimeoutSeconds() {
        return 0;
    }

    public boolean isProbePickUpEnabled() {
        return false;
    }

    public int getRetryTimes() {
        return 0;
    }
}
