package com.dalvotix.client.login.onekey.quicklogin;

/**
 * The app's credentials for the carrier one-key login SDK (placeholders, like the other SDK keys
 * of the project).
 */
public class UmcConfig {
    public static final String appId = "YOUR_UMC_APP_ID";
    public static final String appSecret = "YOUR_UMC_APP_SECRET";
}
