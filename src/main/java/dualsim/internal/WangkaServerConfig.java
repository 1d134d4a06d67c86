/*
 * Supplies fixed server endpoints and product identity to the network layer. Each endpoint getter
 * builds a fresh single-element list and picks a test or production value through isTestEnv. The
 * TCP IP getters also pick by type, mapping 0, 1 and any other value to three separate entries.
 */
package dualsim.internal;

import java.util.ArrayList;
import java.util.List;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 服务地址配置
 */
@SdkMark(code= 58)
public final class WangkaServerConfig extends ServerConfig {

    static {
        PlainHelloAlt.printHello();
    }

    @Override
    public final List<String> getBackupHttpUrls(int env) {
        List<String> list = new ArrayList<String>();
        if (isTestEnv(env))
        {
            list.add("https://http-test.example");
            return list;
        }
        list.add("https://http.example");
        return list;
    }

    @Override
    public final List<String> getHttpUrlsV4(int env) {
        List<String> list = new ArrayList<String>();
        if (isTestEnv(env))
        {
            list.add("https://http4-test.example");
            return list;
        }
        list.add("https://http4.example");
        return list;
    }

    /**
     * Any type other than 0 or 1, negatives included, takes the default branch. Example: env 0
     * with type 1 returns the production entry of the second case.
     */
    @Override
    public final List<String> getTcpIps(int env, int type) {
        List<String> list = new ArrayList<String>();

        if (isTestEnv(env))
        {
            switch (type)
            {
            case 0:
                list.add("203.0.113.1:8001");
                break;
            case 1:
                list.add("203.0.113.2:8001");
                break;
            default:
                list.add("203.0.113.3:8001");
                break;
            }
            return list;
        }
        switch (type)
        {
        case 0:
            list.add("203.0.113.4:8002");
            break;
        case 1:
            list.add("203.0.113.5:8002");
            break;
        default:
            list.add("203.0.113.6:8002");
            break;
        }

        return list;
    }

    @Override
    public final List<String> getTcpIpv6s(int env, int type) {
        // In the test environment type is ignored and a single fixed address is returned; only
        // production varies by type.
        List<String> list = new ArrayList<String>();

        if (isTestEnv(env))
        {
            list.add("2001:db8::1:8080");
            return list;
        }
        switch (type)
        {
        case 0:
            list.add("2001:db8::1:8001");
            break;
        case 1:
            list.add("2001:db8::2:8001");
            break;
        default:
            list.add("2001:db8::3:8001");
            break;
        }

        return list;
    }

    @Override
    public final int getChannelId() {
        return 0;
    }

    @Override
    public final List<String> getTcpIpv6Hosts(int env) {
        List<String> list = new ArrayList<String>();
        if (isTestEnv(env))
        {
            list.add("push6-test.example:8080");
            return list;
        }
        list.add("push6.example:8001");
        return list;
    }

    @Override
    public final List<String> getTcpHosts(int env) {
        List<String> list = new ArrayList<String>();
        if (isTestEnv(env))
        {
            list.add("push-test.example:8001");
            return list;
        }
        list.add("push.example:8002");
        return list;
    }

    /**
     * Returns the same entries as getBackupHttpUrls in both environments.
     */
    @Override
    public final List<String> getHttpUrls(int env) {
        List<String> list = new ArrayList<String>();
        if (isTestEnv(env))
        {
            list.add("https://http-test.example");
            return list;
        }
        list.add("https://http.example");
        return list;
    }

    /**
     * Always null, so getAppName returns null.
     */
    public static final String appName = null;

    @Override
    public final String getAppName() {
        return appName;
    }

    @Override
    public final String getProductName() {
        return "YOUR_APP_ID";
    }

    @Override
    public final String getPublicKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEZeuYKttVR5bUvyZKLnTt5eEdln2FoqdpDG9/VYOC2jnXD5MSYPXH9vgGGaUjb/rEDScBdhTdCzVeoXaWbq0vOgg0sTk+fABQGVNvbEusyNkAx5GeFlcJRiQCe7ya5YcFe9u7Ojy7fzgG85C55vTRrRT+fX3Oh6vsHzKnwQ9mjwIDAQAB";
    }

    @Override
    public final int getProductId() {
        return 1;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    /**
     * 判断是否测试环境
     */
    private static boolean isTestEnv(final int serverEnv) {
        // Any env other than 1, including 0 and negatives, selects production values.
        return serverEnv == 1;
    }
}
