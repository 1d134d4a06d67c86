package com.zaltatro.apmlib;

/**
 * Switch of the APM library's debug output (stack traces of failed sends, HTTP logging).
 */
public final class DatabaseHelper {

    public static boolean debug = false;

    private DatabaseHelper() {
    }
}
