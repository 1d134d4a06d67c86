/*
 * Static reporting settings: an enabled flag, and the session timeout in milliseconds, which is 30
 * seconds until UmsAgent.setSessionTimeout changes it. It also holds the log endpoint, resolved
 * once from ConfigManager when the class loads, and exposed again under two alias names.
 */
package com.dalvotix.client.ums;

import com.dalvotix.client.util.ConfigManager;

public class UmsConfig {

    public static boolean enabled;
    public static long timeoutMillis = 30 * 1000;

    public static final String logUrl = ConfigManager.getInstance().getFxBiUri("http://log.example/events");

    public static final String logUri = logUrl ;
    public static final String logUriAlias = logUri;


}
