/*
 * Holds a fixed login key string and returns it through a static getter.
 */
package com.dalvotix.client.key;

/**
 * Key类
 */
public class KEY {
    private static final String LoginKey = "LOGIN_KEY_PLACEHOLDER";

    public static String getLoginKey(){
        return LoginKey;
    }
}
