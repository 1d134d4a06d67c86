package com.dalvotix.client;

/**
 * Server bases that the older request classes build their urls on. They follow ApiUrls, which
 * holds the current hosts; the instance keeps app-wide flags (MyApplication.getAppConfig()).
 */
public class AppConfig {
    public static String baseUrl = ApiUrls.apiBaseUrl;
    public static String BASE_URL = ApiUrls.apiBaseUrl;
    public static String API_BASE_URL = ApiUrls.apiBaseUrl;
    public static String apiBaseUrl = ApiUrls.apiBaseUrl;
    /** PHP api (api.php) on the web host. */
    public static String apiUrl = ApiUrls.webBaseUrl;
    public static String phpApiUrl = ApiUrls.webBaseUrl;
    public static String PHP_API_BASE_URL = ApiUrls.webBaseUrl;
    public static String LIVE_BASE_URL = ApiUrls.apiBaseUrl + "live/";
    public static String SUBJECT_BASE_URL = ApiUrls.subjectUrl + "/";
    public static String searchUrl = ApiUrls.apiBaseUrl;
    public static String songUrl = ApiUrls.apiBaseUrl;
    public static String verifyUrl = ApiUrls.apiBaseUrl + "verify/";

    /** Set when the followed users' dynamics changed and the dynamic list must reload. */
    public boolean dynamicChanged;

    /** The red-envelope rain animation shown in a live room that gives none; empty until set. */
    private String defaultRainGifUrl = "";

    public String getDefaultRainGifUrl() {
        return defaultRainGifUrl;
    }
}
