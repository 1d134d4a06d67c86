package com.dalvotix.client;

/**
 * Fixed values the live ranking pages share: the ranking's explanation and message come from the
 * server as page paths, put after these prefixes to give the page that HelpActivity_ opens.
 */
public class AppConstants {
    /** Prefix of the song ranking's explanation page. */
    public static final String RANK_DESC_PREFIX = "http://web.example/";
    /** Prefix of the contribution ranking's explanation page. */
    public static final String MESSAGE_PREFIX = "http://web.example/";

    private AppConstants() {
    }
}
