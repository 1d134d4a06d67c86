package com.zaltatro.common;

/**
 * Switches of the common library that the host app may set at start.
 */
public final class AppConfig {

    /**
     * When set, a permission request without its own rationale reports the permissions as denied
     * instead of prompting.
     */
    public static boolean skipRationale = false;

    private AppConfig() {
    }
}
