/*
 * Keeps the client's endpoint addresses as public static strings for the API, web, activity,
 * upload, update-check and partner bases. Every field except defaultMp3Url is non-final, so any
 * caller can repoint it at runtime.
 */
package com.dalvotix.client;

public final class ApiUrls {

    public static String apiBaseUrl = "http://web.example/api/";
    public static String liveTestUrl = "http://media-staging.example/";
    public static String apiGoUrl = "http://web.example/api/go/";
    public static String subjectUrl = "http://topics.example";
    public static String webBaseUrl = "http://web.example/";
    /**
     * Expects two String.format arguments: the first fills the path segment and the second the
     * arm64 query value.
     */
    public static String appLinkCheckUrl = "http://updates.example/check/6/%s?arm64=%s";
    public static String appLinkReportUrl = "http://updates.example/index.php?action=report";
    public static String kgBaseUrl = "http://partner.example/";
    public static String arrangerUrlFormat = "http://web.example/arranger/%s/";
    public static String apiServerUrl = "http://web.example/api/";
    public static String uploadUrl="http://files.example/";
    public static String slaBaseUrl="https://activity.example/";
    public static String dailyLoginUrl = "https://activity.example/user/daily_login";
    public static String switchConfUrl = "https://activity.example/user/switch_conf";
    public static String ugcBaseUrl = "https://ugc.example/";
    /** The names other callers use for the same bases, taken at class initialization. */
    public static String baseUrl = apiBaseUrl, API_BASE_URL = apiBaseUrl, BASE_URL = apiBaseUrl;
    public static String SLA_BASE_URL = slaBaseUrl, WEB_BASE_URL = webBaseUrl, VERIFICATION_URL = webBaseUrl;
    /**
     * Concatenated once at class initialization, so it keeps the starting apiBaseUrl prefix even
     * if apiBaseUrl is reassigned later.
     */
    public static final String defaultMp3Url = apiBaseUrl + "defautl.mp3";

}
